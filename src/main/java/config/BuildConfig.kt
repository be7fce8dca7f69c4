package config

/** Build switches of the menu: this build is the TV model (application id ending in ".tv"). */
object BuildConfig {
    const val isTvModel: Boolean = true
}
