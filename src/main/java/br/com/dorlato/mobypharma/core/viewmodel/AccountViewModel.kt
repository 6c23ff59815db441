/*
 * Runs the account flows (e-mail or Facebook sign-in, sign-up, password reset and profile refresh)
 * on background threads through busy. busy returns a LiveData for each result and drives the
 * loading flag. keep stores the token of an accepted sign-in in UserPrefs. details then copies the
 * fetched profile into UserPrefs and ZoneSettings and posts it to user. Public calls must come
 * from the main thread, because busy sets loading directly.
 */
package br.com.dorlato.mobypharma.core.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.utils.DateUtil
import br.com.dorlato.mobypharma.core.utils.DateUtil.Format
import br.com.dorlato.mobypharma.data.local.UserPrefs
import br.com.dorlato.mobypharma.data.model.UserModel
import br.com.dorlato.mobypharma.data.model.ZoneSettings
import br.com.dorlato.mobypharma.data.remote.Api
import br.com.dorlato.mobypharma.view.App
import com.facebook.AccessToken
import com.facebook.GraphRequest
import org.json.JSONObject
import java.io.File

class AccountViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set to true on the calling thread, and cleared with postValue from the worker once the
     * result is posted.
     */
    val loading = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val alertMessage = MutableLiveData<String>()
    /**
     * Starts as an empty UserModel so signUp can read user.value at once; details replaces it with
     * the server's copy.
     */
    val user = MutableLiveData(UserModel())
    // the picture being edited, beside the saved one
    val filePathProfile = "profile_temp.jpg"
    val fileProfile: File? = File(application.filesDir, "profile.jpg")
    private val userPrefs = UserPrefs(application)

    fun login(email: String, pwd: String) = busy { keep(Api.call(getApplication(), "POST", "login", mapOf("email" to email, "pwd" to pwd))) }

    fun getDetalhes(subscribeInFirebase: Boolean = false) = busy { details(subscribeInFirebase) }

    /**
     * The server's message is posted whether or not the reset was accepted, so callers check
     * success on the returned response.
     */
    fun resetPassword(email: String) = busy {
        Api.call(getApplication(), "POST", "password", mapOf("email" to email)).also { toastMessage.postValue(it.message) }
    }

    /** Signs in with a Facebook token; with a CPF the server makes the account from [user] first. */
    fun facebookLogin(token: String, cpf: String?, loading: Boolean, subscribeInFirebase: Boolean, context: Context): LiveData<Api.Response> = busy(loading) {
        // details(true) runs only after an accepted sign-in with subscribeInFirebase set. Without
        // that flag, the kept profile is not refreshed here.
        keep(Api.call(context, "POST", "login/facebook", mapOf("token" to token, "cpf" to cpf, "user" to user.value)))
            .also { if (it.success && subscribeInFirebase) details(true) }
    }

    /** The sign-up form's Facebook sign-in: true once the account is in and its details are kept. */
    fun facebookLogin(token: String, cpf: String?, updateFromFacebookToEmail: Boolean, havePrivacyPolicy: Boolean,
                      activity: Activity): LiveData<Boolean> =
        Transformations.map(facebookLogin(token, cpf, loading = true, subscribeInFirebase = true, context = activity)) { it.success }

    /**
     * The callback shows a toast when no JSON arrives, then always sets the result on the UI
     * thread, so observers must accept null.
     */
    fun facebookMeRequest(accessToken: AccessToken, context: Context, activity: Activity): LiveData<JSONObject> {
        val me = MutableLiveData<JSONObject>()
        val request = GraphRequest.newMeRequest(accessToken) { json, _ ->
            if (json == null) toastMessage.postValue(context.getString(R.string.error_login_facebook))
            activity.runOnUiThread { me.value = json }
        }
        request.parameters = Bundle().apply { putString("fields", "name,email") }
        request.executeAsync()
        return me
    }

    /** Sends the form in [user]: a new account, or the signed-in one's new e-mail and password. */
    fun signUp(updateFromFacebookToEmail: Boolean, havePrivacyPolicy: Boolean): LiveData<Boolean> = busy {
        // Gson leaves null fields out, so only the non-null fields of user are sent.
        val form = Api.gson.toJsonTree(user.value).asJsonObject
        // A non-empty birthday is parsed as dd/MM/yyyy and overwrites the serialised value in
        // yyyy-MM-dd form.
        user.value!!.birthday?.takeIf { it.isNotEmpty() }?.let {
            form.addProperty("birthday", DateUtil.formatDate(DateUtil.stringToCalendar(it, Format.DATE_BR.string), Format.DATE_US.string))
        }
        // && short-circuits, so details runs only after an accepted sign-up, and saved needs both
        // calls to succeed.
        val saved = keep(Api.call(getApplication(), "POST", "users", form)).success && details(true).success
        File(getApplication<Application>().filesDir, filePathProfile).takeIf { saved && it.exists() }?.copyTo(fileProfile!!, true)
        saved
    }

    /**
     * Returns an empty LiveData at once; work runs on a new Thread and posts its result there.
     * With show false, the loading flag is left untouched.
     */
    private fun <T> busy(show: Boolean = true, work: () -> T): LiveData<T> {
        if (show) loading.value = true
        return MutableLiveData<T>().also { result ->
            Thread {
                result.postValue(work())
                if (show) loading.postValue(false)
            }.start()
        }
    }

    /** Keeps the token of an accepted sign-in, or shows the server's refusal. */
    private fun keep(response: Api.Response) = response.also {
        if (it.success) userPrefs.token = it.json.getString("token") else toastMessage.postValue(it.message)
    }

    private fun details(subscribeInFirebase: Boolean) = Api.call(getApplication(), "GET", "user").also { response ->
        if (response.success) {
            val details = response.parse<UserModel>()
            with(userPrefs) {
                name = details.name
                phone = details.phone
                cpf = details.cpf
                email = details.email
                birthday = details.birthday
                loyalty = details.loyalty
            }
            // Without a zone object, ZoneSettings keeps its previous values.
            response.json.optJSONObject("zone")?.let {
                ZoneSettings.enabled = it.optBoolean("enabled")
                ZoneSettings.askForSwitching = it.optBoolean("askForSwitching")
            }
            // The analytics user id is the account's e-mail address.
            if (subscribeInFirebase) App.firebaseAnalytics.setUserId(details.email)
            user.postValue(details)
        }
    }
}
