/*
 * Decides whether the feedback popup may be shown. A session-count gate runs first: if there are
 * too few app opens, it starts a non-forced update check and returns false. Otherwise the popup is
 * allowed only when the negative, positive and dismissal cooldowns from ConfigRepository have all
 * elapsed since the timestamps that FeedbackReasonInteractor returns. Each check reads the clock
 * itself, and every step is written to the debug log.
 */
package app.feedback4

import app.config2.RemoteConfig
import app.logging.Crashlytics as AppLogger
import app.update.AppUpdateFeature
import repository.ConfigRepository
import vpnfeatures.ConnectionStatisticsFeature
import vpnfeatures.VpnConnectionConfigFeature

data class FeedbackPopupInteractor(
    private val appUpdateFeature: AppUpdateFeature,
    private val feedbackReasonInteractor: FeedbackReasonInteractor,
    private val globalConfig: RemoteConfig,
    private val vpnConnectionConfigFeature: VpnConnectionConfigFeature,
    private val connectionStatisticsFeature: ConnectionStatisticsFeature,
    private val configRepository: ConfigRepository,
){
    /**
     * isConnected is only logged; the decision does not depend on it.
     */
    suspend fun shouldShowFeedbackPopup(isConnected: Boolean): Boolean {

        logMessage("    |____ START FLOW (isConnected = $isConnected}")

        if (isOpenCountBelowLimit()) {
            // The update check runs only on this early-exit branch, so sessions that reach the
            // cooldown checks never trigger it here.
            appUpdateFeature.checkUpdate(force = false)
            logMessage("        🟥|____ Failed condition >> App open less ${feedbackReasonInteractor.getSessionCount()} / ${configRepository.rpMinSession}")
            return false
        }

        logMessage("        🟩|____ Success condition >> App open more/equal ${feedbackReasonInteractor.getSessionCount()} / ${configRepository.rpMinSession}")

        // && short-circuits, so once one cooldown is still running the later checks are skipped.
        if (isNegativeTimeElapsed() && isPositiveTimeElapsed() && isDismissTimeElapsed()) {
            logMessage("        🟩|____ Success condition >> Times for negative or positive is passed")
            return true
        }
        logMessage("        🟥|____ Failed condition >> Times for negative or positive is not passed")
        // These lines call the checks again, so the logged values come from a fresh clock read and
        // can differ from the ones just evaluated.
        logMessage("            |---- Negative time = available = ${isNegativeTimeElapsed()}")
        logMessage("            |---- Positive time = available = ${isPositiveTimeElapsed()}")

        logMessage("            |____ Dismiss time = available = ${isDismissTimeElapsed()}")
        return false
    }

    // Проверка: открытий меньше порога
    private fun isOpenCountBelowLimit(): Boolean {
        return feedbackReasonInteractor.getSessionCount() < configRepository.rpMinSession
    }

    // Проверка: позитив — прошёл ли интервал из конфига (в миллисекундах)
    private fun isPositiveTimeElapsed(): Boolean {
        val intervalMillis = configRepository.rpCooldownYesMs
        val lastPositiveTime = feedbackReasonInteractor.getPositiveTimeMillis()
        val now = System.currentTimeMillis()
        // Example: with a cooldown of 86,400,000, a last positive at 1,000,000 and now at
        // 50,000,000, the elapsed time is 49,000,000, so this stays false until the clock reaches
        // 87,400,000.
        return (now - lastPositiveTime) >= intervalMillis
    }

    private fun isDismissTimeElapsed(): Boolean {
        val intervalMillis = configRepository.rpCooldownDismissMs
        val lastDismissTime = feedbackReasonInteractor.getDismissTimeMillis()
        val now = System.currentTimeMillis()
        return (now - lastDismissTime) >= intervalMillis
    }

    // Проверка: негатив — прошёл ли интервал из конфига (в миллисекундах)
    private fun isNegativeTimeElapsed(): Boolean {
        val intervalMillis = configRepository.rpCooldownNoMs
        val lastNegativeTime = feedbackReasonInteractor.getNegativeTimeMillis()
        val now = System.currentTimeMillis()
        return (now - lastNegativeTime) >= intervalMillis
    }

    private fun logMessage(message: String) {
        AppLogger.logDebug(TAG, message)
    }

    companion object {
        private const val TAG = "FeedbackPopupInteractor"
    }
}
