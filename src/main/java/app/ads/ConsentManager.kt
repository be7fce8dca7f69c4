/*
 * Runs the User Messaging Platform consent flow and reports whether ads may be requested.
 * gatherConsent first refreshes consent information; if ads can then be requested the flow ends,
 * otherwise the consent form is loaded and shown. Each branch ends in one call to
 * onConsentGatheringComplete, with null when no form was needed and otherwise the value from the
 * failed step or from the form's dismissal.
 */
package app.ads

import android.app.Activity
import android.app.Application
import app.logging.AdLogger
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentManager(application: Application) {
    /**
     * Obtained once from the application and reused by both gatherConsent and canRequestAds.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(application)

    fun gatherConsent(
        activity: Activity,
        onFormActuallyShown: () -> Unit,
        onConsentGatheringComplete: (FormError?) -> Unit,
    ) {
        // Built with no settings, so the SDK's default request parameters are used.
        val params: ConsentRequestParameters =
            ConsentRequestParameters.Builder()
                .build()

        AdLogger.logWithLevel(AdLogger.LogTag.INIT, AdLogger.Provider.Google, "\ud83d\udfe1 Requesting consent info update...")
        // The listeners run later, so gatherConsent returns before the outcome is known; success
        // continues to the form check and failure ends the flow with the error.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { showConsentFormIfRequired(this, onConsentGatheringComplete, activity, onFormActuallyShown) },
            { e -> onConsentUpdateError(onConsentGatheringComplete, e) },
        )
    }

    private fun showConsentFormIfRequired(
        consentManager: ConsentManager,
        onConsentGatheringComplete: (FormError?) -> Unit,
        activity: Activity,
        onFormActuallyShown: () -> Unit,
    ) {
        AdLogger.logWithLevel(AdLogger.LogTag.INIT, AdLogger.Provider.Google, "\u2705 Consent info updated")
        // Reads through the passed manager, which gatherConsent supplies as this, so it is the
        // consent state that was just refreshed.
        val canShow: Boolean = consentManager.consentInformation.canRequestAds()
        AdLogger.logWithLevel(AdLogger.LogTag.INIT, AdLogger.Provider.Google, "\ud83d\udcca Updated canRequestAds = $canShow")

        // When true, no form is loaded and onFormActuallyShown is never called.
        if (canShow) {
            AdLogger.logWithLevel(
                AdLogger.LogTag.INIT,
                AdLogger.Provider.Google,
                "\u2705 Consent already granted or not required \u2192 skipping form",
            )
            onConsentGatheringComplete.invoke(null)
            return
        }

        // only show form if not granted yet
        AdLogger.logWithLevel(AdLogger.LogTag.INIT, AdLogger.Provider.Google, "\ud83d\udce5 Loading consent form...")
        UserMessagingPlatform.loadConsentForm(
            activity,
            { form -> showConsentFormManually(onFormActuallyShown, activity, onConsentGatheringComplete, form) },
            { e -> onConsentFormError(onConsentGatheringComplete, e) },
        )
    }

    private fun showConsentFormManually(
        onFormActuallyShown: () -> Unit,
        activity: Activity,
        onConsentGatheringComplete: (FormError?) -> Unit,
        form: ConsentForm,
    ) {
        AdLogger.logWithLevel(AdLogger.LogTag.INIT, AdLogger.Provider.Google, "\ud83d\udce4 Showing consent form manually...")
        // Called just before form.show, once the form has loaded, not after the user has seen or
        // closed it.
        onFormActuallyShown.invoke()
        form.show(
            activity,
            { e -> onConsentFormDismissed(onConsentGatheringComplete, e) },
        )
    }

    /**
     * The error is passed on as given, so a normal dismissal reaches the caller as null, the same
     * as the no-form case.
     */
    private fun onConsentFormDismissed(
        onConsentGatheringComplete: (FormError?) -> Unit,
        e: FormError?,
    ) {
        AdLogger.logWithLevel(AdLogger.LogTag.INIT, AdLogger.Provider.Google, "\ud83d\udce5 Consent form dismissed (manual)")
        onConsentGatheringComplete.invoke(e)
    }

    private fun onConsentFormError(
        onConsentGatheringComplete: (FormError?) -> Unit,
        e: FormError,
    ) {
        AdLogger.logWithError(
            AdLogger.LogTag.INIT,
            AdLogger.Provider.Google,
            message = "\u274c Error loading form: " + e.message,
        )
        onConsentGatheringComplete.invoke(e)
    }

    private fun onConsentUpdateError(
        onConsentGatheringComplete: (FormError?) -> Unit,
        e: FormError,
    ) {
        AdLogger.logWithError(
            AdLogger.LogTag.INIT,
            AdLogger.Provider.Google,
            message = "\u274c Consent info update failed: " + e.message,
        )
        onConsentGatheringComplete.invoke(e)
    }

    /**
     * Reads the stored consent state directly without starting an update.
     */
    fun canRequestAds(): Boolean = consentInformation.canRequestAds()
}
