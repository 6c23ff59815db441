/*
 * Sign-up form and profile data; Gson sends it as JSON and parses the server's user details into
 * it.
 */
package br.com.dorlato.mobypharma.data.model

class UserModel(
    var name: String? = null,
    var phone: String? = null,
    var cpf: String? = null,
    var email: String? = null,
    var pwd: String? = null,
    var confirmPwd: String? = null,
    var gender: Int = 0,
    var birthday: String? = null,
    val loyalty: Boolean = false
)
