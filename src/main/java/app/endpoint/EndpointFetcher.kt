/*
 * Resolves the update Version for the current build in four steps: one request to an endpoint
 * chosen by the build parameters, decryption of the returned payload, JSON decoding, and a pick by
 * flavor build type. RemoteConfig's buildParams drive every branch: test mode, environment and
 * flavor. Missing response data, failed decryption or JSON that won't decode all yield null
 * instead of a thrown decoding error.
 */
package app.endpoint

import app.config2.RemoteConfig
import app.network.ApiClient
import app.network.api.ApiEndpoints
import app.network.api.BaseResponse
import app.payload.PayloadParser
import app.update.models.AppUpdateResponse
import app.update.models.AppUpdateTvResponse
import app.update.models.Version
import com.brivofen.globalconfig.build.AppEnvironment
import com.brivofen.globalconfig.build.FlavorBuildType
import com.brivofen.globalconfig.utils.Encryptor
import kotlinx.serialization.decodeFromString

class EndpointFetcher(
    private val networkClient: ApiClient,
    private val payloadParser: PayloadParser,
    private val globalConfig: RemoteConfig,
) {

    suspend fun fetchEndpoint(): Version? {
        // Test mode takes the else branch, which has its own endpoint, key and response type;
        // every other build goes through the environment switch.
        if (!globalConfig.buildParams.isTestMode) {  // PROD, PRE_PROD or CUSTOM
            val url = when (globalConfig.buildParams.environment) {
                AppEnvironment.PRE_PROD -> ApiEndpoints.preProdUrl()
                AppEnvironment.PROD -> ApiEndpoints.prodUrl()
                // CUSTOM uses the same pre-prod endpoint as PRE_PROD.
                AppEnvironment.CUSTOM -> ApiEndpoints.preProdUrl()
            }
            val response = networkClient.request(path = url)
            val payload = response.data ?: return null

            val decryptedData = payloadParser.decryptPayload(payload, Encryptor.fetchCreepyDKey())
            val update = decryptedData?.let {
                // runCatching turns malformed or mismatched JSON into null, so a bad payload reads
                // as "no update" rather than throwing.
                runCatching {
                    payloadParser.json.decodeFromString<BaseResponse<AppUpdateResponse>>(it)
                }.getOrNull()
            }
            val android = update?.data?.android
            return when (globalConfig.buildParams.flavorBuildType) {
                // For FREE_APK and NODE the cdn entry wins; apk is used only when cdn is null.
                FlavorBuildType.FREE_APK -> android?.cdn ?: android?.apk
                FlavorBuildType.PLAY_MARKET -> android?.playMarket
                FlavorBuildType.AMAZON -> android?.amazon
                FlavorBuildType.HUAWEI -> android?.huawei
                FlavorBuildType.NODE -> android?.cdn ?: android?.apk
            }
        } else {
            val response = networkClient.request(path = ApiEndpoints.devUrl())
            val payload = response.data ?: return null

            val decryptedData = payloadParser.decryptPayload(payload, Encryptor.fetchCreepyNKey())
            val update = decryptedData?.let {
                runCatching {
                    payloadParser.json.decodeFromString<BaseResponse<AppUpdateTvResponse>>(it)
                }.getOrNull()
            }
            // Only FREE_APK and PLAY_MARKET map to an entry here; AMAZON, HUAWEI and NODE always
            // return null in test mode.
            return when (globalConfig.buildParams.flavorBuildType) {
                FlavorBuildType.FREE_APK -> update?.data?.cdn
                FlavorBuildType.PLAY_MARKET -> update?.data?.googlePlay
                FlavorBuildType.AMAZON -> null
                FlavorBuildType.HUAWEI -> null
                FlavorBuildType.NODE -> null
            }
        }
    }
}
