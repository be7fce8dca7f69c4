package app.event

/** The home banner: switched off, or the outcome of its last load. */
enum class BannerStatus {
    Disabled,
    Success,
    Error,
}
