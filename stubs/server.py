"""Stand-in for the pharmacy's server, which can't be had here: JSON over HTTP on this machine,
state in memory, seeded from seed.json beside this file. Payment goes through charge(), the
billing stand-in, which answers unpaid. Run: python3 stubs/server.py [port]"""
import datetime, json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json")) as f:
    state = json.load(f)
tokens = {}
PUBLIC = ("name", "phone", "cpf", "email", "birthday", "gender", "loyalty", "points", "zone")

def charge(order):
    return False  # the billing stand-in: nothing is ever paid

def when(hours=0):
    return (datetime.datetime.now() + datetime.timedelta(hours=hours)).strftime("%Y-%m-%dT%H:%M:%S")

def session(user):
    token = secrets.token_hex(16)
    tokens[token] = user
    return 200, {"token": token}

def find(items, key, value):
    return next((i for i in items if str(i[key]) == value), None)

def new_order(user, title, items=()):
    order = {"numeroPedido": max([o["numeroPedido"] for o in user["orders"]] + [0]) + 1, "tituloPedido": title,
             "statusPedidoId": 1, "valorTotal": 0.0, "lido": True, "items": list(items)}
    user["orders"].insert(0, order)
    return 200, order

def save_user(body, user=None):
    missing = [k for k in ("name", "email", "cpf") if not body.get(k)]
    if missing:
        return 400, {"message": "Fill in: " + ", ".join(missing)}
    if not body.get("facebookToken") and (not body.get("pwd") or body.get("pwd") != body.get("confirmPwd")):
        return 400, {"message": "The passwords are empty or differ"}
    if any(u is not user and u["email"] == body["email"] for u in state["users"]):
        return 400, {"message": "This e-mail is taken"}
    if user is None:
        user = {"loyalty": True, "points": 0, "zone": {"enabled": False, "askForSwitching": False},
                "orders": [], "medicines": []}
        state["users"].append(user)
    user.update({k: body.get(k) for k in ("name", "phone", "cpf", "email", "pwd", "gender", "birthday")})
    user["facebookToken"] = body.get("facebookToken") or user.get("facebookToken")
    return session(user)

def route(method, parts, body, user, host):
    if parts == ["login"]:
        found = [u for u in state["users"] if body.get("pwd") and u["email"] == body.get("email") and u["pwd"] == body["pwd"]]
        return session(found[0]) if found else (401, {"errorCode": 1, "message": "Wrong e-mail or password"})
    if parts == ["login", "facebook"]:
        found = find(state["users"], "facebookToken", body.get("token") or "-")
        if found:
            return session(found)
        if body.get("cpf"):
            return save_user(dict(body.get("user") or {}, cpf=body["cpf"], facebookToken=body["token"]))
        return 401, {"errorCode": 158, "message": "No account for this Facebook user"}
    if parts == ["users"] and method == "POST":
        return save_user(body, user)
    if parts == ["password"]:
        found = find(state["users"], "email", body.get("email") or "-")
        if not found:
            return 404, {"message": "No account with this e-mail"}
        found["resetCode"] = secrets.token_hex(4)
        return 200, {"message": "A link to reset your password was sent to " + found["email"]}
    if user is None:
        return 401, {"message": "Your session has expired"}
    if parts == ["user"]:
        return 200, {k: user.get(k) for k in PUBLIC}
    if parts == ["orders"] and method == "GET":
        return 200, [{k: v for k, v in o.items() if k not in ("items", "messages")} for o in user["orders"]]
    if parts == ["orders"]:
        kind = body.get("type")
        titles = {"TEXT": body.get("text"), "BARCODE": "Barcode " + str(body.get("barcode")),
                  "CAMERA": "Photo of a prescription", "GALLERY": "%d picture(s)" % len(body.get("images") or [])}
        if not titles.get(kind) or (kind in ("CAMERA", "GALLERY") and not body.get("images")):
            return 400, {"message": "The order is empty"}
        return new_order(user, titles[kind])
    if parts[0] == "orders":
        order = find(user["orders"], "numeroPedido", parts[1])
        if order is None:
            return 404, {"message": "No such order"}
        action = parts[2]
        if action == "items":
            order["lido"] = True
            return 200, order["items"]
        if action == "pay":
            if order["statusPedidoId"] != 2:
                return 400, {"message": "This order can't be paid"}
            if not charge(order):
                return 402, {"message": "The payment was not approved"}
            order["statusPedidoId"] = 3
            return 200, {"message": "Order paid"}
        if action == "repeat":
            if order["statusPedidoId"] != 4:
                return 400, {"message": "Only a delivered order can be repeated"}
            return new_order(user, order["tituloPedido"], order["items"])
        if action == "messages":
            if not body.get("text"):
                return 400, {"message": "Write a message"}
            order.setdefault("messages", []).append(body["text"])
            return 200, {"message": "Message sent about order %d" % order["numeroPedido"]}
    if parts == ["doses"]:
        return 200, user["medicines"]
    if parts[0] == "doses":
        dose = find([d for m in user["medicines"] for d in m["doses"]], "id", parts[1])
        if dose is None:
            return 404, {"message": "No such dose"}
        dose["dataTomada"] = dose["dataTomada"] or when()
        return 200, dose
    if parts == ["alarms"]:
        interval, count = int(body.get("interval") or 0), int(body.get("count") or 0)
        if not body.get("medicine") or interval < 1 or count < 1:
            return 400, {"message": "Give the medicine, the interval and how many doses"}
        first = max([d["id"] for m in user["medicines"] for d in m["doses"]] + [0]) + 1
        medicine = {"medicine": body["medicine"], "doses": [
            {"id": first + i, "numeroDose": i + 1, "data": when(i * interval), "dataTomada": None} for i in range(count)]}
        user["medicines"].append(medicine)
        return 200, medicine
    if parts == ["gifts"]:
        return 200, [dict(g, picture=g["picture"] and "http://" + host + g["picture"]) for g in state["gifts"]]
    if parts[0] == "gifts":
        gift = find(state["gifts"], "id", parts[1])
        if gift is None:
            return 404, {"message": "No such gift"}
        if user["points"] < gift["points"]:
            return 400, {"message": "Not enough points: you have %d" % user["points"]}
        user["points"] -= gift["points"]
        return 200, {"points": user["points"], "message": "%s redeemed: %d points left" % (gift["name"], user["points"])}
    return 404, {"message": "Not found"}

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.startswith("/images/"):
            with open(os.path.join(HERE, os.path.basename(self.path)), "rb") as f:
                self.reply(200, f.read(), "image/png")
        else:
            self.do_POST()

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        user = tokens.get(self.headers.get("Authorization", "")[len("Bearer "):])
        code, answer = route(self.command, self.path.strip("/").split("/"), body, user, self.headers["Host"])
        self.reply(code, json.dumps(answer).encode(), "application/json")

    def reply(self, code, data, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

def main(port=8765):
    ThreadingHTTPServer(("127.0.0.1", int(port)), Handler).serve_forever()

if __name__ == "__main__":
    main(*sys.argv[1:])
