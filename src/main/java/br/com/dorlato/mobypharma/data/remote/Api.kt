/*
 * Makes one blocking HTTP call per request to the base_url string plus a path, so callers run it
 * off the main thread. When a token is stored, it is sent in a Bearer Authorization header. A
 * non-null body is sent as Gson JSON. The reply text is wrapped in Response, whose getters work
 * out success and read JSON fields.
 */
package br.com.dorlato.mobypharma.data.remote

import android.content.Context
import android.content.Intent
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.local.UserPrefs
import br.com.dorlato.mobypharma.view.activity.SignInActivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object Api {
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()

    class Response(val code: Int, val body: String) {
        val success get() = code in 200..299
        val errorCode get() = json.optInt("errorCode")
        val message: String get() = json.optString("message")
        // The body is parsed again on every access. A body that does not start with { gives an
        // empty object, so message is empty and errorCode is 0.
        val json get() = if (body.startsWith("{")) JSONObject(body) else JSONObject()

        inline fun <reified T> parse(): T = gson.fromJson(body, T::class.java)
    }

    fun call(context: Context, method: String, path: String, body: Any? = null): Response {
        val userPrefs = UserPrefs(context)
        val connection = URL(context.getString(R.string.base_url) + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        userPrefs.token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        }
        val code = connection.responseCode
        // The reply is read from the input stream below 400 and from the error stream otherwise.
        // An empty error stream leaves text null, so a bare 404 becomes Response(404, ""): not a
        // success, with an empty message.
        val text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
        // An authorised call refused: the session is lost, so the user signs in again
        if (code == 401 && userPrefs.token != null) {
            userPrefs.token = null
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the
            // screens already in the back stack.
            context.startActivity(Intent(context, SignInActivity::class.java).putExtra(SignInActivity.extraRefreshTokenError, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        return Response(code, text ?: "")
    }
}
