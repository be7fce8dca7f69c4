/*
 * Builds Crashlytics ProcessDetails records describing processes of this app. getSameUidProcesses
 * asks ActivityManager for running processes and keeps those sharing the app's uid. It marks as
 * default the one whose name equals the application's process name. getCurrentProcess picks the
 * entry matching this pid, and otherwise builds one through buildInfo with a name from
 * getProcessName and importance 0.
 */
package app.process

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessInfoHelper {

    /**
     * Fixes isDefault to false, so records made here are never marked as the default process.
     */
    fun forProcess(
        processName: String,
        pid: Int,
        importance: Int
    ): ProcessDetails =
        buildInfo(processName, pid, importance, isDefault = false)

    fun buildInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefault: Boolean = false
    ): ProcessDetails =
        ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefault)
            .build()

    /**
     * Returns an empty list when the ActivityManager service is absent or reports no processes.
     * Null entries are dropped before filtering by uid.
     */
    fun getSameUidProcesses(context: Context): List<ProcessDetails> {
        val applicationUid = context.applicationInfo.uid
        val applicationProcessName = context.applicationInfo.processName

        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.runningAppProcesses
            .orEmpty()
            .filterNotNull()
            .filter { it.uid == applicationUid }
            .map {
                ProcessDetails.builder()
                    .setProcessName(it.processName)
                    .setPid(it.pid)
                    .setImportance(it.importance)
                    .setDefaultProcess(it.processName == applicationProcessName)
                    .build()
            }
    }

    fun getCurrentProcess(context: Context): ProcessDetails {
        val pid = Process.myPid()
        // Falls back to an entry built from this process when it is not in the running list.
        return getSameUidProcesses(context).firstOrNull { it.pid == pid }
            ?: buildInfo(getProcessName(), pid, 0, false)
    }

    /**
     * Gives an empty string below API 28, or when Application.getProcessName returns null. Only
     * versions above Tiramisu use Process.myProcessName.
     */
    private fun getProcessName(): String {
        val sdk = Build.VERSION.SDK_INT
        return when {
            sdk > Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            sdk >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
            else -> ""
        }
    }


}
