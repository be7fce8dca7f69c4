/*
 * Bridges native ad calls to a JavaScript ad service running in a script engine. load builds a
 * payload from the caller's parameters plus the privacy settings and custom properties held in
 * InitState. It encodes the payload as JSON, embeds it in a script call and decodes the engine's
 * JSON reply into a LoadResult, which becomes Success or Failure. The event methods forward
 * clicks, displays, errors and teardown as single script calls, escaping any text so it stays
 * inside a template literal. load needs a non-null manager and waits for its connection before
 * evaluating anything.
 */
package ads

import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CancellationException
import R.JsEngine2
import R.JsonHolder
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import app.params.LoadParams as AdRequestParams
import params.BideaseMobile
import app.params.InitState
import app.params.PrivacyParams
import app.params.ResponseInfo
import ads.scene.BaseScene

/**
 * Keeps no state of its own; every method calls the global adService object through the shared
 * engine.
 */
internal class AdService(
    private val adManager: BideaseMobile?,
    private val javaScriptEngine: JsEngine2,
) {
    /**
     * Shape sent to the script: the LoadParams fields plus privacyParams and customProps, which
     * callers don't supply and load fills from InitState.
     */
    @Serializable
    private data class LoadPayload(
        val adSize: AdSize? = null,
        val rewarded: Boolean? = false,
        val bidFloor: Double? = null,
        val placementName: String? = null,
        val testMode: Boolean? = null,
        val testGaid: String? = null,
        val userId: String? = null,
        val age: Int? = null,
        val gender: String? = null,
        val privacyParams: PrivacyParams? = null,
        val customProps: Map<String, String>? = null,
    )

    @Serializable
    data class LoadParams(
        val adSize: AdSize? = null,
        val rewarded: Boolean? = false,
        val bidFloor: Double? = null,
        val placementName: String? = null,
        val testMode: Boolean? = null,
        val testGaid: String? = null,
        val userId: String? = null,
        val age: Int? = null,
        val gender: String? = null,
    ) {
        companion object {
            /**
             * adSize and rewarded are passed as arguments; every other field is copied from
             * loadParams.
             */
            fun create(loadParams: AdRequestParams, adSize: AdSize, rewarded: Boolean) = LoadParams(
                adSize = adSize,
                rewarded = rewarded,
                bidFloor = loadParams.bidFloor,
                placementName = loadParams.placementName,
                testMode = loadParams.testMode,
                testGaid = loadParams.testGaid,
                userId = loadParams.userId,
                age = loadParams.age,
                gender = loadParams.gender,
            )
        }
    }

    /**
     * A non-null error turns the whole result into Failure, even when scenes are present.
     */
    @Serializable
    data class LoadResult(
        val responseInfo: ResponseInfo? = null,
        val scenes: List<BaseScene>? = null,
        val error: String? = null,
    )

    sealed class Result {
        data class Success(val loadResult: LoadResult) : Result()
        data class Failure(val error: String?) : Result()
    }

    /**
     * Switches to Dispatchers.IO for the connection wait and the script call.
     */
    suspend fun load(params: LoadParams): Result = withContext(Dispatchers.IO) {
        try {
            if (adManager == null) return@withContext Result.Failure("Adnova SDK not initialized")
            adManager.awaitConnection()
            // InitState.params may be null, in which case privacyParams and customProps are sent
            // as null.
            val initParams = InitState.params
            val loadPayload = LoadPayload(
                adSize = params.adSize,
                rewarded = params.rewarded,
                bidFloor = params.bidFloor,
                placementName = params.placementName,
                testMode = params.testMode,
                testGaid = params.testGaid,
                userId = params.userId,
                age = params.age,
                gender = params.gender,
                privacyParams = initParams?.privacyParams,
                customProps = initParams?.customProps,
            )
            val payloadJson = JsonHolder.json.encodeToString(loadPayload)
            // The payload is passed through a template literal and JSON.parse rather than pasted
            // in as code. Escaping keeps backticks, backslashes and dollar signs in values from
            // ending the literal or starting an interpolation.
            val javascriptCode = "adService.load(JSON.parse(`${escapeTemplateLiteral(payloadJson)}`));"
            // An engine failure is folded into LoadResult.error so both paths share the check
            // below. Malformed reply JSON throws and lands in the Throwable catch.
            val loadResult = when (val reply = javaScriptEngine.evaluate(javascriptCode)) {
                is JsEngine2.Success -> JsonHolder.json.decodeFromString<LoadResult>(reply.value)
                is JsEngine2.Failure -> LoadResult(error = reply.error)
            }
            loadResult.error?.let { return@withContext Result.Failure(it) }
            Result.Success(loadResult)
        } catch (e: CancellationException) {
            // CancellationException is an IllegalStateException, so it is rethrown before that case.
            throw e
        } catch (e: IllegalStateException) {
            // Any IllegalStateException reaching here, whether from awaitConnection or the engine,
            // is reported under code 10003 with the not-initialized message.
            sendEvent("bid", 10003, "Adnova SDK not initialized")
            Result.Failure("Adnova SDK not initialized")
        } catch (t: Throwable) {
            t.printStackTrace()
            // All other failures are reported under code 10004; a null message is returned as
            // unknown error.
            sendEvent("bid", 10004, t.message)
            Result.Failure(t.message ?: "unknown error")
        }
    }

    suspend fun onAdClick() {
        // The reply is discarded; onDestroy is the only event method that inspects the engine's
        // result.
        javaScriptEngine.evaluate("adService.onAdClick()")
    }

    suspend fun onAdClose() {
        javaScriptEngine.evaluate("adService.onAdClose()")
    }

    suspend fun onAdDisplay() {
        javaScriptEngine.evaluate("adService.onAdDisplay()")
    }

    suspend fun onAdError(message: String) {
        javaScriptEngine.evaluate("adService.onAdError(`${escapeTemplateLiteral(message)}`)")
    }

    suspend fun onAdLoad() {
        javaScriptEngine.evaluate("adService.onAdLoad()")
    }

    suspend fun onDestroy() {
        // A script failure during teardown is only printed, not raised to the caller.
        when (val reply = javaScriptEngine.evaluate("adService.onDestroy()")) {
            is JsEngine2.Success -> Unit
            is JsEngine2.Failure -> println("Adnova: AdService.onDestroy failed: ${reply.error}")
        }
    }

    suspend fun onSceneClick(sceneIndex: Int, url: String) {
        // sceneIndex is interpolated as a bare number, while url goes into a template literal and
        // so must be escaped.
        javaScriptEngine.evaluate("adService.onSceneClick($sceneIndex, `${escapeTemplateLiteral(url)}`)")
    }

    suspend fun onSceneElementClick(sceneIndex: Int, elementIndex: Int) {
        javaScriptEngine.evaluate("adService.onSceneElementClick($sceneIndex, $elementIndex)")
    }

    suspend fun onSceneError(sceneIndex: Int, message: String) {
        javaScriptEngine.evaluate("adService.onSceneError($sceneIndex, `${escapeTemplateLiteral(message)}`)")
    }

    /**
     * A null code interpolates as the JavaScript literal null. For example, sendEvent("bid",
     * 10003, "x") evaluates adService.sendEvent(`bid`, 10003, `x`).
     */
    suspend fun sendEvent(type: String, code: Int?, message: String?) {
        javaScriptEngine.evaluate(
            "adService.sendEvent(`${escapeTemplateLiteral(type)}`, $code, `${escapeTemplateLiteral(message)}`)"
        )
    }

    // Escapes text so it stays literal inside a JavaScript template literal; null stays null.
    private fun escapeTemplateLiteral(value: String?): String? =
        value?.replace("\\", "\\\\")?.replace("`", "\\`")?.replace("\$", "\\\$")
}
