package app.debug.panel2

/** The debug panel's tabs, in the order they are shown. */
enum class AccountState(val title: String) {
    URL("URL"),
    S3("S3"),
    ADLOG("ADLOG"),
    ADS("ADS"),
    Durations("Durations"),
    RatePopup("RatePopup"),
    General("General"),
}
