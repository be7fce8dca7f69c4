package ui

import android.os.Handler
import android.os.Looper

/** Runs on the main thread: at once when already there, else posted. */
object UiThread {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun run(action: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else handler.post(action)
    }
}
