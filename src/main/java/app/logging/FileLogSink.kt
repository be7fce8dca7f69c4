/*
 * Implements LogSink by forwarding d to Crashlytics.logDebug, and on construction deletes any
 * existing acme_net_app_log.txt in external files storage.
 */
package app.logging

import android.app.Application

import java.io.File

class FileLogSink(
    application: Application
) : LogSink {
    private val file = File(application.getExternalFilesDir(null), "acme_net_app_log.txt")

    init {
        if (file.exists())
            file.delete()
    }

    override fun d(tag: String, msg: String) {
        Crashlytics.logDebug(tag, msg)
    }
}
