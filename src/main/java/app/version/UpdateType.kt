package app.version

/**
 * What an update check found: nothing newer, a newer version the user may take, or one the caller asked to
 * enforce.
 */
enum class UpdateType {
    NONE,
    OPTIONAL,
    FORCE,
}
