/*
 * Appends timestamped lines to a log file in the app's external files folder. The file name is
 * fixed once when the object is first used. writeLine does nothing until init sets logFile, so
 * lines written before that are dropped. Each write opens the file in append mode and closes it
 * again, and an IOException is passed to Crashlytics.logError.
 */
package app.logging

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileLogger {
    /**
     * Colons in the time part become dashes, for example 12:30:05.123 becomes 12-30-05.123.
     * Because the name is computed once, repeated init calls point at the same file.
     */
    private val fileName = "acme_net_log_${timestamp().replace(':', '-')}" + ".txt"
    private fun timestamp(): String {
        val nowTime = System.currentTimeMillis()
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", Locale.getDefault())
        return dateFormat.format(Date(nowTime))
    }
    var logFile: File? = null
        private set

    /**
     * Points the log at a new file in the app's external files folder, where the menu's "send logs"
     * shares it from.
     */
    fun init(context: Context) {
        logFile = File(context.getExternalFilesDir(null), fileName)
    }

    fun writeLine(log: String) {
        try {
            // While logFile is null the block is skipped and the line is lost.
            logFile?.let { file ->
                val line = "${timestamp()}: $log" + "\n"
                FileOutputStream(file, true).use { fileOutputStream ->
                    fileOutputStream.write(line.toByteArray())
                }
            }
        } catch (e: IOException) {
            Crashlytics.logError("VpnLogger", "Error writing to log file", e)
        }
    }
}
