/*
 * Groups three nullable strings about app versions, and any of them may be absent.
 */
package app.version

data class LastKnownAppVersion (
    val lastVersionForFeedback: String?,
    val availableNewVersion: String?,
    val url: String?
)
