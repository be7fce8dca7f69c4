package remoteconfig

/**
 * Firebase Remote Config as the app reads it: active values by key, and one blocking fetch that
 * installs the in-app defaults first.
 */
interface FirebaseConfig {
    fun getString(key: String): String

    fun getBoolean(key: String): Boolean

    fun getLong(key: String): Long

    fun fetchAndActivate(timeout: Long, defaultValues: Map<String, Any>): Boolean
}
