/*
 * Keeps the signed-in user's token, profile fields and two flags in the private "user"
 * SharedPreferences file. Each property is delegated and uses its Kotlin name as its key, so
 * renaming a property loses its stored value. Text properties read null and flags read false when
 * unset. Writes go through apply, which saves to disk asynchronously.
 */
package br.com.dorlato.mobypharma.data.local

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class UserPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    var token by text()
    var name by text()
    var phone by text()
    var cpf by text()
    var email by text()
    var birthday by text()
    var loyalty by flag()
    var tourShown by flag()

    private fun text() = object : ReadWriteProperty<UserPrefs, String?> {
        override fun getValue(thisRef: UserPrefs, property: KProperty<*>) = prefs.getString(property.name, null)
        override fun setValue(thisRef: UserPrefs, property: KProperty<*>, value: String?) = prefs.edit().putString(property.name, value).apply()
    }

    private fun flag() = object : ReadWriteProperty<UserPrefs, Boolean> {
        override fun getValue(thisRef: UserPrefs, property: KProperty<*>) = prefs.getBoolean(property.name, false)
        override fun setValue(thisRef: UserPrefs, property: KProperty<*>, value: Boolean) = prefs.edit().putBoolean(property.name, value).apply()
    }
}
