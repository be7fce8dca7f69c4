package testing

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Runs the main looper until [condition] holds, up to [seconds] (the backend answers on its own threads). */
fun await(what: String, seconds: Int = 5, condition: () -> Boolean) {
    repeat(seconds * 50) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out: $what")
}

/** Collects [this] on a background thread from now on (a screen's one-shot navigation commands, say). */
fun <T> Flow<T>.collected(): List<T> = CopyOnWriteArrayList<T>().also { list ->
    CoroutineScope(Dispatchers.IO).launch { collect { list += it } }
}
