/*
 * Lists installed apps and manages the set excluded from the tunnel. exceptedAppsFlow maps stored
 * exception rows to InstalledApp, and installedAppsFlow builds a one-shot list from the package
 * manager on the IO dispatcher. addExceptedApp and removeExceptedApp write through the DAO keyed
 * by package name. Both flows yield the same InstalledApp shape, so a listed app can be passed
 * straight to addExceptedApp.
 */
package app.apps

import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.toBitmap
import data.entity.AppException
import data.exceptions.RalleVelDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.io.ByteArrayOutputStream

/**
 * The apps on the device and the ones excluded from the tunnel (table app_exceptions, keyed by
 * package name).
 */
class AppsInteractor(
    private val context: Context,
    private val dao: RalleVelDao,
) {

    /**
     * The row id holds the package name, which is why it fills packageName.
     */
    fun exceptedAppsFlow(): Flow<List<InstalledApp>> =
        dao.getAllExceptions().map { rows -> rows.map { InstalledApp(it.id, it.name, it.icon) } }

    /**
     * Apps with a launcher entry, this app left out, sorted by label.
     */
    fun installedAppsFlow(): Flow<List<InstalledApp>> = flow {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // One package can have several launcher activities, so distinctBy keeps only the first
        // entry for each package.
        val apps = pm.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.applicationInfo }
            .filter { it.packageName != context.packageName }
            .distinctBy { it.packageName }
            .map { info ->
                val out = ByteArrayOutputStream()
                // Every icon is rendered and PNG-compressed up front, so building the list costs
                // more the more launchable apps there are.
                pm.getApplicationIcon(info).toBitmap()
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
                InstalledApp(info.packageName, pm.getApplicationLabel(info).toString(), out.toByteArray())
            }
            .sortedBy { it.name.lowercase() }
        // Emits only once; apps installed or removed later show up only when the flow is collected
        // again.
        emit(apps)
    }.flowOn(Dispatchers.IO)

    suspend fun addExceptedApp(excludedApp: InstalledApp) {
        dao.insert(AppException(id = excludedApp.packageName, icon = excludedApp.icon, name = excludedApp.name))
    }

    suspend fun removeExceptedApp(packageName: String) {
        // Deletes by package name, the same key that addExceptedApp stores as id.
        dao.deleteById(packageName)
    }
}
