/*
 * Builds an AppData snapshot from the package name, its installed version name and the key in the
 * init parameters.
 */
package R

import android.content.Context
import app.device.AppData
import app.device.AppDataServiceBase
import app.params.InitState

/**
 * Android implementation of AppDataServiceBase.
 * Reads package name and version info from PackageManager.
 */
class AppInfoProvider(
    private val context: Context,
    private val paramsHolder: InitState,
) : AppDataServiceBase() {

    override fun getAppData(): AppData {
        var bundle: String? = null
        var version: String? = null
        // Any failure is logged and swallowed, so bundle and version may stay null. Only version
        // is null if the lookup fails after packageName is read.
        try {
            bundle = context.packageName
            version = context.packageManager.getPackageInfo(bundle, 0).versionName
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return AppData(
            bundle = bundle,
            version = version,
            key = paramsHolder.params?.key ?: "",
        )
    }
}
