/*
 * Wraps one private SharedPreferences file named from the package name, with typed getters that
 * fall back to a default when the key is absent and setters that each write through their own
 * editor with apply(). With apply() the new value is readable in this process at once and reaches
 * disk asynchronously. Every alias setter routes to one of four typed setters, so they all behave
 * alike.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's plain key/value settings, in the app's default SharedPreferences file. Setters take
 * the value first and the key second; a missing string reads as "".
 */
class PreferencesStorage(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun get(key: String): String = getString(key)

    /**
     * The platform call is typed as nullable, so the elvis keeps the result non-null. A key that
     * holds a non-string value makes getString throw ClassCastException instead.
     */
    fun getString(key: String, default: String = ""): String =
        preferences.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

    fun getLong(key: String, default: Long = 0L): Long = preferences.getLong(key, default)

    fun getInt(key: String, default: Int = 0): Int = preferences.getInt(key, default)

    /**
     * The value comes before the key, so two swapped string arguments still compile but store the
     * key's text under the value's name.
     */
    fun set(value: String, key: String) = preferences.edit().putString(key, value).apply()

    fun put(value: String, key: String) = set(value, key)

    fun putString(value: String, key: String) = set(value, key)

    fun setBoolean(value: Boolean, key: String) = preferences.edit().putBoolean(key, value).apply()

    fun setFlag(value: Boolean, key: String) = setBoolean(value, key)

    fun putBoolean(value: Boolean, key: String) = setBoolean(value, key)

    fun setLong(value: Long, key: String) = preferences.edit().putLong(key, value).apply()

    fun putLong(date: Long, key: String) = setLong(date, key)

    fun setInt(value: Int, key: String) = preferences.edit().putInt(key, value).apply()

    fun putInt(value: Int, key: String) = setInt(value, key)

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
