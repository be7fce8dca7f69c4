/*
 * Singleton SDK entry: init starts the engine on a background scope and completes a deferred
 * outcome, which isInitialized checks and awaitConnection suspends on. InitState holds the mode
 * and params used by that setup, so setInitMode must come before init, and updatePrivacy only
 * edits params that are already set.
 */
package params

import ads.DeviceInfoCollector
import android.content.Context
import app.device.WebViewChannel
import app.params.InitMode
import app.params.InitParams
import app.params.InitState
import app.params.InitializationBridge
import app.params.PrivacyParams
import app.params.SdkVersionDefaults
import app.params.newSdkEngine
import com.solrivia.mobile.interstitialads.AdDialogImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The SDK core: init sends the app key to the SDK bundle once; ad loads wait on that connection
 * (awaitConnection) before they bid.
 */
class BideaseMobile private constructor() {
    /**
     * SupervisorJob keeps one failed init coroutine from cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("SolriviaSdk") + SupervisorJob())

    /**
     * Volatile so callers on other threads read the latest deferred that init set; it is null
     * until the first init.
     */
    @Volatile
    private var connection: CompletableDeferred<InitializationBridge.InitOutcome>? = null

    /**
     * getCompleted is reached only after isCompleted, where it does not throw; a pending or failed
     * init gives false.
     */
    fun isInitialized(): Boolean =
        connection?.let { it.isCompleted && it.getCompleted() == InitializationBridge.InitOutcome.InitSuccess } == true

    fun getVersion(): String = SdkVersionDefaults.defaultSdkVersion

    fun setInitMode(mode: InitMode) {
        InitState.mode = mode
    }

    fun updatePrivacy(privacyParams: PrivacyParams) {
        // Before init sets params this leaves null, and a later init replaces params, so in both
        // cases the privacy update is lost.
        InitState.params = InitState.params?.copy(privacyParams = privacyParams)
    }

    /** The callback gets InitOutcome.InitSuccess or InitOutcome.Failure. */
    @Synchronized
    fun init(context: Context, params: InitParams, callback: (Any) -> Unit) {
        // Synchronized so that concurrent calls cannot interleave writing params and connection;
        // each call installs a new deferred, and earlier awaiters keep waiting on the old one.
        InitState.params = params
        val pending = CompletableDeferred<InitializationBridge.InitOutcome>()
        connection = pending
        // The application context is kept rather than the caller's context, such as an Activity,
        // because the launched work outlives the call.
        val app = context.applicationContext
        scope.launch {
            val outcome = try {
                // The same channel instance goes to both the ad dialog and the engine.
                val channel = WebViewChannel()
                val engine = newSdkEngine(
                    context = app,
                    deviceData = DeviceInfoCollector(app, InitState.mode),
                    adDialog = AdDialogImpl(app, channel),
                    adViewController = null,
                    channel = channel,
                )
                InitializationBridge(engine).initialize(
                    InitializationBridge.InitParams(params.key, InitState.mode.initializationData(), params.customProps),
                )
            } catch (e: Exception) {
                // Any Exception during setup becomes a Failure outcome rather than escaping the
                // coroutine.
                InitializationBridge.InitOutcome.Failure(e.message ?: "init failed")
            }
            // Completed before the callback, so isInitialized and awaitConnection already see the
            // outcome when the callback runs.
            pending.complete(outcome)
            callback(outcome)
        }
    }

    /** The connection ad loads go through. */
    fun adManager(): BideaseMobile = this

    /** Waits for init; throws IllegalStateException when init was never called or failed. */
    suspend fun awaitConnection() {
        // The deferred is read once, so a later init does not affect this wait.
        val pending = connection ?: throw IllegalStateException("Adnova SDK not initialized")
        val outcome = pending.await()
        if (outcome is InitializationBridge.InitOutcome.Failure) throw IllegalStateException(outcome.error)
    }

    companion object {
        /**
         * JvmField exposes instance as a static field to Java, and the private constructor makes
         * it the only instance.
         */
        @JvmField
        val instance = BideaseMobile()
    }
}
