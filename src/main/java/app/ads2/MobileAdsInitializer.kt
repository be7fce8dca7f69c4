/*
 * Prepares consent for mediated networks and then starts the Google Mobile Ads SDK, suspending
 * until the SDK reports that initialization is done. Each call first passes the IP address to the
 * Solrivia adapter, then takes one of three paths. If ads can already be requested, it initializes
 * right away. If a resumed activity is available, it gathers consent through ConsentManager and
 * initializes afterwards. Otherwise it marks Mintegral as not consented and initializes anyway.
 * The result is true only when the consent form was actually displayed.
 */
package app.ads2

import activity.ActivityProvider
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.ads.ConsentManager
import app.logging.AdLogger
import app.params.InitParams
import app.util.TimeUtil
import com.solrivia.ads.adapter.admob.SolriviaMediationAdapter
import com.google.android.gms.ads.MobileAds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.unity3d.ads.metadata.MetaData
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MobileAdsInitializer(
    private val activityProvider: ActivityProvider,
    private val appContext: Context,
    private val consentManager: ConsentManager,
) {

    companion object

    private fun resetState() {
    }

    /**
     * Sets Unity Ads privacy metadata.
     */
    private fun setConsentFlags(gdprConsent: Boolean, privacyConsent: Boolean) {
        // The current activity is used when there is one, otherwise the application context.
        val context = activityProvider.current() ?: appContext

        // Each flag is written through its own MetaData instance and committed separately.
        MetaData(context).apply {
            set("gdpr.consent", gdprConsent)
            commit()
        }

        MetaData(context).apply {
            set("privacy.consent", privacyConsent)
            commit()
        }
    }

    /**
     * Mintegral ConsentStatus Codes:
     * 1 = Consented
     * 0 = Not consented
     */
    private fun applyConsentStatus(consent: Boolean) {
        val context = activityProvider.current() ?: appContext
        // Maps consent to Mintegral's code; for example, false becomes 0.
        val statusCode = if (consent) 1 else 0
        val mbSdk = MBridgeSDKFactory.getMBridgeSDK()
        mbSdk.setConsentStatus(context, statusCode)
    }

    private fun disableDoNotTrack() {
        val context = activityProvider.current() ?: appContext
        val mbSdk = MBridgeSDKFactory.getMBridgeSDK()
        // Called only from MobileAds completion callbacks, each time behind a check that ads can
        // be requested.
        mbSdk.setDoNotTrackStatus(context, false)
    }

    /**
     * Same resumed, not finishing, not destroyed and not recreating test that InterstitialShower
     * uses before showing.
     */
    private fun isActivityActive(activity: AppCompatActivity): Boolean {
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !activity.isFinishing &&
                !activity.isDestroyed &&
                !activity.isChangingConfigurations
    }

    private fun sendIpAddress(ipAddress: String?) {
        // Any exception from the Solrivia adapter is only logged, so initialization continues
        // either way.
        runCatching {
            // A null IP gives null custom properties rather than an empty map.
            val customProps = ipAddress?.let {
                mapOf("ipv4" to it)
            }

            SolriviaMediationAdapter.setInitParams(
                InitParams(
                    key = "YOUR_SOLRIVIA_APP_KEY",
                    customProps = customProps
                )
            )
        }.onSuccess {
            Log.i("SOLRIVIA", "successfully sent ip")
        }.onFailure { error ->
            Log.e("SOLRIVIA", "failure while sending ip with error $error")
        }
    }

    /**
     * initialize Google Mobile Ads SDK.
     * @param ipAddress The IP address to pass to Solrivia (nullable)
     * @return true if the consent form was shown, false if not
     */
    suspend fun initialize(ipAddress: String?): Boolean = suspendCancellableCoroutine { continuation ->
        val startTime = TimeUtil.now()

        // The activity is read once here; the consent form is shown on this instance.
        val activity = activityProvider.current()
        val isActivityVisible = activity != null && isActivityActive(activity)

        // Send IP address immediately when initialization is called
        sendIpAddress(ipAddress)

        // Consent already allows ads, so Mintegral and Unity are marked consented before the SDK
        // starts and no form is shown.
        if (consentManager.canRequestAds()) {
            applyConsentStatus(true)
            setConsentFlags(true, true)
            val mobileAdsStart = TimeUtil.now()

            MobileAds.initialize(appContext) {
                // Runs in every path where ads may be requested, after the Google SDK reports initialization.
                disableDoNotTrack()
                val total = TimeUtil.now() - startTime
                val mobileAds = TimeUtil.now() - mobileAdsStart
                AdLogger.logReport(
                    tag = AdLogger.LogTag.INIT,
                    title = "Init Complete",
                    key = "-",
                    status = "✅",
                    mediation = null,
                    provider = AdLogger.Provider.Google,
                    message = "mode=granted • total=${
                        TimeUtil.format(
                            total
                        )
                    } • mobileAds=${TimeUtil.format(mobileAds)}"
                )
                resetState()
                // This path never shows a form, so the result is always false.
                if (continuation.isActive) continuation.resume(false)
            }
        } else if (activity != null && isActivityVisible) {
            // Set by ConsentManager only if the form really appears; it is read inside the later
            // MobileAds callback.
            var formShown = false

            // Only this path registers a cancellation log, because it can wait on user input for
            // an unbounded time.
            continuation.invokeOnCancellation {
                AdLogger.logReport(
                    tag = AdLogger.LogTag.INIT,
                    title = "Init Cancelled",
                    key = "-",
                    status = "⚠️",
                    mediation = null,
                    provider = AdLogger.Provider.Google,
                    message = "total=${TimeUtil.format(TimeUtil.now() - startTime)}"
                )
            }

            val consentStart = TimeUtil.now()
            // The completion argument is ignored; canRequestAds is queried again after gathering,
            // so Mintegral and both Unity flags follow the final consent state.
            consentManager.gatherConsent(
                activity = activity,
                onFormActuallyShown = { formShown = true },
                onConsentGatheringComplete = { _ ->
                    val consentDuration = TimeUtil.now() - consentStart
                    applyConsentStatus(consentManager.canRequestAds())
                    setConsentFlags(consentManager.canRequestAds(), consentManager.canRequestAds())
                    val mobileAdsStart = TimeUtil.now()

                    MobileAds.initialize(appContext) {
                        // Do-not-track is turned off only when the gathered consent allows ads.
                        if (consentManager.canRequestAds()) disableDoNotTrack()
                        val total = TimeUtil.now() - startTime
                        val mobileAds = TimeUtil.now() - mobileAdsStart
                        AdLogger.logReport(
                            tag = AdLogger.LogTag.INIT,
                            title = "Init Complete",
                            key = "-",
                            status = "✅",
                            mediation = null,
                            provider = AdLogger.Provider.Google,
                            message = "Finish\n • formShown=${formShown}\n • total=${
                                TimeUtil.format(
                                    total
                                )
                            }\n • consent=${
                                TimeUtil.format(
                                    consentDuration
                                )
                            }\n • mobileAds=${TimeUtil.format(mobileAds)}"
                        )
                        resetState()
                        // Returns whether the form was shown, whatever the user chose in it.
                        if (continuation.isActive) continuation.resume(formShown)
                    }
                }
            )
        } else {
            // Without a usable activity no form can be shown, so Mintegral is marked not consented
            // and Unity metadata is not written in this path.
            applyConsentStatus(false)
            val mobileAdsStart = TimeUtil.now()

            MobileAds.initialize(appContext) {
                // Consent is checked again when initialization finishes, so do-not-track is turned
                // off only if ads became requestable in the meantime.
                if (consentManager.canRequestAds()) disableDoNotTrack()
                val total = TimeUtil.now() - startTime
                val mobileAds = TimeUtil.now() - mobileAdsStart
                AdLogger.logReport(
                    tag = AdLogger.LogTag.INIT,
                    title = "Init Complete",
                    key = "-",
                    status = "✅",
                    mediation = null,
                    provider = AdLogger.Provider.Google,
                    message = "mode=fallback • total=${
                        TimeUtil.format(
                            total
                        )
                    } • mobileAds=${TimeUtil.format(mobileAds)}"
                )
                resetState()
                // The fallback path never shows a form, so it also resumes with false.
                if (continuation.isActive) continuation.resume(false)
            }
        }
    }
}
