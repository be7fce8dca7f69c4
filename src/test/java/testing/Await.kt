package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, up to [seconds] (the backend answers on its own threads). */
fun await(what: String, seconds: Int = 5, condition: () -> Boolean) {
    repeat(seconds * 50) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out: $what")
}
