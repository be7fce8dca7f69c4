/*
 * Provides a click modifier that drops repeat taps for a delay after each accepted one, and a list
 * helper that moves the first matching element to the front.
 */
package ui.utils

import androidx.compose.foundation.clickable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import kotlinx.coroutines.delay

/**
 * 防抖动点击
 */
fun Modifier.clickWithDelay(
    delay: Long = 1000L, // 默认1000ms防抖动
    enabled: Boolean = true,
    onClick: () -> Unit,
) = composed {
    // true means a tap will be accepted; remembered so the flag survives recomposition.
    val (clicked, setClicked) = remember { mutableStateOf(true) }

    if (enabled) {
        val modifier = clickable {
            if (clicked) {
                onClick()
                setClicked(false)
            }
        }

        // Keyed on the flag, so it restarts when a tap sets it false and resets it after the
        // delay; with 1000 ms, taps within a second of an accepted one are ignored.
        LaunchedEffect(clicked) {
            if (!clicked) {
                delay(delay)
                setClicked(true)
            }
        }
        modifier
    } else this
}

/**
 * 将第一个符合条件的元素移动到顶部
 */
fun <T> List<T>.moveToFront(predicate: (T) -> Boolean): List<T> {
    val index = indexOfFirst(predicate)
    // No match gives -1 and a match already at 0 needs no move, so both return the same list.
    if (index <= 0) return this
    val target = this[index]
    // For [a, b, c] with c matching, the result is [c, a, b].
    val result = ArrayList<T>(size)
    result.add(target)
    for (i in indices) {
        if (i != index) result.add(this[i])
    }
    return result
}
