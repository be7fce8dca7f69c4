package adjust

import com.brivofen.globalconfig.utils.Encryptor

/**
 * The Adjust app token (RemoteConfig.adjustUrl, passed to AdjustConfig).
 */
class AdjustParamsProvider {
    fun getAdjustUrl(): String = Encryptor.fetchAdjustToken()

    fun getDefaultAdjustUrl(): String = Encryptor.fetchAdjustToken()
}
