/*
 * Wraps Firebase Analytics and Crashlytics. logEvent turns a map into a Bundle and logs it as an
 * analytics event. recordNonFatal sets custom keys, writes the message to the Crashlytics log and
 * appends it to FileLogger. The logMessage overload, the vararg log overload and the
 * single-argument recordNonFatal all end in recordNonFatal with no keys, while the two-string log
 * and debug go through logDebug.
 */
package app.logging

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.setCustomKeys

object Crashlytics {

    fun logEvent (eventName: String, keys: Map<String, Any>) {
        Firebase.analytics.logEvent(eventName, toBundle(keys))
    }

    fun logDebug(tag: String, msg: String) {
    }

    fun logInfo(tag: String, msg: String) {
    }

    fun recordNonFatal(message: String) = recordNonFatal(message, emptyArray())

    fun logMessage(msg: String) = recordNonFatal(msg)

    /**
     * A call with exactly one extra string resolves to log(tag, line) below, because Kotlin
     * prefers the non-vararg overload. Only calls with zero or two or more extra strings join
     * here, for example log("start", "a", "b") records "start a b".
     */
    fun log(msg: String, vararg keys: String) = recordNonFatal(listOf(msg, *keys).joinToString(" "))

    fun log(tag: String, line: String) = logDebug(tag, line)

    fun debug(tag: String, msg: String) = logDebug(tag, msg)

    fun recordNonFatal(msg: String, keys: Array<Pair<String, String>>, customPrefix: String? = null) {
        // Pairs are set in array order, so a key that repeats ends with its last value.
        Firebase.crashlytics.setCustomKeys {
            for (customKey in keys) {
                key(customKey.first, customKey.second)
            }
        }
        // The same text then goes to FileLogger, which writes only after its init has set a file.
        Firebase.crashlytics.log(msg)
        // Логируем в файл
        FileLogger.writeLine(msg)
    }

    fun logError(tag: String, msg: String, tr: Throwable? = null) {
    }

    fun logThrowable(tag: String, msg: String, tr: Throwable? = null) {
    }

    // Only String, Int, Long and Boolean values can be passed as analytics parameters.
    private fun toBundle(params: Map<String, Any>): Bundle {
        // The Bundle is presized to the entry count. A value of any other type, such as Double,
        // throws IllegalStateException and the event is not logged.
        val bundle = Bundle(params.size)
        for ((key, value) in params) {
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                else -> error("Unsupported param type ${value.javaClass} in key \"$key\"")
            }
        }
        return bundle
    }

}
