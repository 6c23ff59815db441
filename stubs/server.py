"""Stand-in for the pharmacy's server: JSON over HTTP on this machine, state in memory, seeded from
seed.json beside this file; charge() stands in for billing. Run: python3 stubs/server.py [port]"""
import datetime, json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json")) as f:
    state = json.load(f)
users, gifts, tokens = state["users"], state["gifts"], {}


def charge(order):
    return False  # no billing service here: nothing is ever paid


def when(hours=0):
    return (datetime.datetime.now() + datetime.timedelta(hours=hours)).strftime("%Y-%m-%dT%H:%M:%S")


def find(items, key, value):
    return next((i for i in items if value is not None and str(i.get(key)) == str(value)), None)


def message(code, text):
    return code, {"message": text}


def session(user):
    token = secrets.token_hex(16)
    tokens[token] = user
    return 200, {"token": token}


def new_order(user, title, items=()):
    order = {"numeroPedido": max([o["numeroPedido"] for o in user["orders"]] + [0]) + 1, "tituloPedido": title,
             "statusPedidoId": 1, "valorTotal": 0.0, "lido": True, "items": list(items)}
    user["orders"].insert(0, order)
    return 200, order


def save_user(body, user=None):
    """A new account, or the signed-in user's new details."""
    if not all(body.get(k) for k in ("name", "email", "cpf")):
        return message(400, "Fill in the name, e-mail and CPF")
    if not body.get("facebookToken") and (not body.get("pwd") or body["pwd"] != body.get("confirmPwd")):
        return message(400, "The passwords are empty or differ")
    if find(users, "email", body["email"]) not in (None, user):
        return message(400, "This e-mail is taken")
    if user is None:
        user = {"loyalty": True, "points": 0, "zone": {}, "orders": [], "medicines": []}
        users.append(user)
    user.update({k: body.get(k) for k in ("name", "phone", "cpf", "email", "pwd", "gender", "birthday")})
    user["facebookToken"] = body.get("facebookToken") or user.get("facebookToken")
    return session(user)


def route(method, parts, body, user, host):
    if parts == ["login"]:
        found = find(users, "email", body.get("email"))
        if found and body.get("pwd") and found["pwd"] == body["pwd"]:
            return session(found)
        return 401, {"errorCode": 1, "message": "Wrong e-mail or password"}
    if parts == ["login", "facebook"]:
        found = find(users, "facebookToken", body.get("token"))
        if found or body.get("cpf"):
            return session(found) if found else save_user(dict(body.get("user") or {}, cpf=body["cpf"], facebookToken=body["token"]))
        return 401, {"errorCode": 158, "message": "No account for this Facebook user"}
    if parts == ["users"]:
        return save_user(body, user)
    if parts == ["password"]:
        found = find(users, "email", body.get("email"))
        if not found:
            return message(404, "No account with this e-mail")
        found["resetCode"] = secrets.token_hex(4)
        return message(200, "A link to reset your password was sent to " + found["email"])
    if user is None:
        return message(401, "Your session has expired")
    if parts == ["user"]:
        return 200, {k: user.get(k) for k in ("name", "phone", "cpf", "email", "birthday", "gender", "loyalty", "points", "zone")}
    if parts == ["orders"] and method == "GET":
        return 200, [{k: v for k, v in o.items() if k not in ("items", "messages")} for o in user["orders"]]
    if parts == ["orders"]:
        images = len(body.get("images") or [])
        title = {"TEXT": body.get("text"), "BARCODE": body.get("barcode") and "Barcode " + body["barcode"],
                 "CAMERA": images and "Photo of a prescription", "GALLERY": images and "%d picture(s)" % images}.get(body.get("type"))
        return new_order(user, title) if title else message(400, "The order is empty")
    if parts == ["doses"]:
        return 200, user["medicines"]
    if parts == ["alarms"]:
        interval, count = int(body.get("interval") or 0), int(body.get("count") or 0)
        if not body.get("medicine") or interval < 1 or count < 1:
            return message(400, "Give the medicine, the interval and how many doses")
        first = max([d["id"] for m in user["medicines"] for d in m["doses"]] + [0]) + 1
        user["medicines"].append({"medicine": body["medicine"], "doses": [
            {"id": first + i, "numeroDose": i + 1, "data": when(i * interval), "dataTomada": None} for i in range(count)]})
        return 200, user["medicines"][-1]
    if parts == ["gifts"]:
        return 200, [dict(g, picture=g["picture"] and "http://" + host + g["picture"]) for g in gifts]
    kind, key, action = (parts + [""])[:3]
    if kind == "orders" and find(user["orders"], "numeroPedido", key):
        order = find(user["orders"], "numeroPedido", key)
        if action == "items":
            order["lido"] = True
            return 200, order["items"]
        if action == "pay" and order["statusPedidoId"] == 2:
            if not charge(order):
                return message(402, "The payment was not approved")
            order["statusPedidoId"] = 3
            return message(200, "Order paid")
        if action == "repeat" and order["statusPedidoId"] == 4:
            return new_order(user, order["tituloPedido"], order["items"])
        if action == "messages" and body.get("text"):
            order.setdefault("messages", []).append(body["text"])
            return message(200, "Message sent about order %d" % order["numeroPedido"])
        return message(400, "Not possible for this order")
    dose = find([d for m in user["medicines"] for d in m["doses"]], "id", key)
    if kind == "doses" and dose:
        dose["dataTomada"] = dose["dataTomada"] or when()
        return 200, dose
    gift = find(gifts, "id", key)
    if kind == "gifts" and gift:
        if user["points"] < gift["points"]:
            return message(400, "Not enough points: you have %d" % user["points"])
        user["points"] -= gift["points"]
        return 200, {"points": user["points"], "message": "%s redeemed: %d points left" % (gift["name"], user["points"])}
    return message(404, "Not found")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.startswith("/images/"):
            with open(os.path.join(HERE, os.path.basename(self.path)), "rb") as f:
                return self.reply(200, f.read(), "image/png")
        self.do_POST()

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        user = tokens.get(self.headers.get("Authorization", "")[len("Bearer "):])
        code, answer = route(self.command, self.path.strip("/").split("/"), body, user, self.headers["Host"])
        self.reply(code, json.dumps(answer).encode(), "application/json")

    def reply(self, code, data, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int((sys.argv[1:] or [8765])[0])), Handler).serve_forever()
