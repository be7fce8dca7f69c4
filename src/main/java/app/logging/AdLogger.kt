/*
 * Formats ad-related log entries and passes them to Crashlytics, and for Major importance also to
 * SettingsCache.record under the entry's tag. logReport builds a boxed multi-line report, while
 * logWithError and logWithLevel send one line prefixed with the tag label and optional provider.
 * Importance decides both the tag string handed to Crashlytics and whether SettingsCache receives
 * the text. logWithLevel defaults to Minor, so it skips SettingsCache unless a caller asks for
 * Major.
 */
package app.logging

import cache.SettingsCache

object AdLogger {
    enum class LogTag(val label: String) {
        INIT ("Initialization"),
        OPEN_APP("OpenApp"),
        INTERSTITIAL("Interstitial"),
        REWARDED_INTERSTITIAL("RewardedInterstitial"),
        BANNER("Banner"),
        STATISTICS("Statistics")
    }

    enum class Provider {
        Google,
        Yandex
    }

    /**
     * The label is the tag string passed to Crashlytics, not a level.
     */
    enum class Importance(val label: String) {
        Major("ADVERT_SERVICE_IMPORTANCE"),
        Minor("ADVERT_SERVICE")
    }

    fun logReport(
        tag: LogTag,
        title: String,
        key: String?,
        status: String,
        mediation: String? = null,
        provider: Provider?,
        importance: Importance = Importance.Major,
        message: String
    ) {
        // Example: provider Google appends ": [Google]" after the title, and null appends nothing.
        val providerLabel = if (provider == null) "" else ": [${provider.name}]"

        val report = buildString {
            append("┌───── ${tag.label}: $title$providerLabel ─────\n")
            append("│ Key: $key\n")
            append("│ Status: $status\n")
            // A blank or null mediation drops this line, while a null key still prints as the text
            // null.
            if (!mediation.isNullOrBlank()) {
                append("│ Mediation: $mediation\n")
            }
            append("│ Message: $message\n" )
            append("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        }

        Crashlytics.logDebug(importance.label, report)

        // Here the whole boxed report is recorded, whereas the other two methods record only the
        // bare message without its prefix.
        if (importance == Importance.Major)
            SettingsCache.record(tag, report)
    }

    fun logWithError(
        tag: LogTag,
        provider: Provider?,
        importance: Importance = Importance.Major,
        message: String,
        e: Throwable? = null
    ) {
        // Example: INTERSTITIAL with Yandex gives "[Interstitial / Yandex] message", and without a
        // provider it gives "[Interstitial] message".
        val prefix = if (provider != null) "[${tag.label} / ${provider.name}]" else "[${tag.label}]"
        Crashlytics.logError(importance.label, "$prefix $message", e)
        if (importance == Importance.Major)
            SettingsCache.record(tag, message)
    }

    fun logWithLevel(
        tag: LogTag,
        provider: Provider?,
        message: String,
        importance: Importance = Importance.Minor
    ) {
        val prefix = if (provider != null) "[${tag.label} / ${provider.name}]" else "[${tag.label}]"
        Crashlytics.logDebug(importance.label, "$prefix $message")
        // With the Minor default this branch runs only when a caller passes Major explicitly.
        if (importance == Importance.Major)
            SettingsCache.record(tag, message)
    }

}
