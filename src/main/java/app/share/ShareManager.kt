/*
 * Builds a plain-text share message and opens the system share chooser with it. resolveShareText
 * picks the text from the remote config's build parameters: a CUSTOM environment wins over the
 * flavor, and otherwise each flavor maps to one AppUrls value. Two of the flavors build a download
 * URL from the ISO code. share calls it, wraps the text in an ACTION_SEND intent and launches a
 * chooser titled by a string resource.
 */
package app.share

import android.content.Context
import android.content.Intent
import app.config2.RemoteConfig
import app.navigation.AppUrls
import com.brivofen.globalconfig.build.AppEnvironment
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R

internal class ShareManager(
    private val context: Context,
    private val globalConfig: RemoteConfig,
) : ShareFeature {

    private fun resolveShareText(isoCode: String): String = when {
        globalConfig.buildParams.environment == AppEnvironment.CUSTOM -> AppUrls.secondaryHost
        else -> when (globalConfig.buildParams.flavorBuildType) {
            FlavorBuildType.FREE_APK -> AppUrls.getDownloadUrl(context, isoCode)
            FlavorBuildType.PLAY_MARKET -> AppUrls.tertiaryHost
            FlavorBuildType.AMAZON -> AppUrls.supportEmail
            FlavorBuildType.HUAWEI -> AppUrls.storeHost
            FlavorBuildType.NODE -> AppUrls.getDownloadUrl(context, isoCode)
        }
    }

    override fun share(isoCode: String) {
        val shareText = resolveShareText(isoCode)

        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }.also { shareIntent ->
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    context.getString(R.string.i2),
                ).apply {
                    // The context is a plain Context and may not be an Activity, and starting an
                    // activity from a non-Activity context without this flag throws.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }
    }
}
