/*
 * Provides Android logging that only prints when the app is marked debuggable. init reads that
 * flag once, so every call before init prints nothing. A null tag is replaced by the caller's
 * simple class name.
 */
package app.log

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

object Logger {
    private var debuggable = false
    private var initialized = false

    // Метод для получения tag'а из места вызова
    private fun getCallerTag(): String =
        Throwable().stackTrace
            .firstOrNull {
                // Skips Logger's own frames so that the first frame left belongs to the caller.
                // For example, "a.b.Foo$run$1" becomes "Foo", and "WLog" is used if no frame
                // remains.
                it.className != Logger::class.java.name
            }?.className
            ?.substringAfterLast('.')
            ?.substringBefore('$') // Для анонимных классов
            ?: "WLog"

    fun init(context: Context) {
        // Only the first call reads the flag, so later contexts cannot change it.
        if (initialized) return

        debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        initialized = true
    }

    fun debug(tag: String? = null, message: String) = debug(tag, message, null)

    fun debug(tag: String? = null, message: String, e: Throwable?) {
        if (debuggable) {
            // getCallerTag runs only when debuggable is true and tag is null, so the stack walk
            // costs nothing in non-debuggable builds.
            Log.d(tag ?: getCallerTag(), message, e)
        }
    }

    fun error(tag: String? = null, message: String) = error(tag, message, null)

    fun error(tag: String? = null, message: String, e: Throwable?) {
        if (debuggable) {
            Log.e(tag ?: getCallerTag(), message, e)
        }
    }

    fun info(tag: String? = null, message: String) = info(tag, message, null)

    fun info(tag: String? = null, message: String, e: Throwable?) {
        if (debuggable) {
            Log.i(tag ?: getCallerTag(), message, e)
        }
    }

    /**
     * Unlike the other levels, warn has no Throwable overload.
     */
    fun warn(tag: String? = null, message: String) {
        if (debuggable) {
            Log.w(tag ?: getCallerTag(), message)
        }
    }
}
