package app.params

/** How the SDK was started: by the app itself or as an AdMob mediation adapter. */
enum class InitMode {
    SDK,
    ADMOB;

    /** The plugin name the bid request reports. */
    fun initializationData(): String = name.lowercase()
}
