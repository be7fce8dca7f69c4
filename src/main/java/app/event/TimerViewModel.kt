/*
 * Shows a countdown driven by one ticking coroutine. update stores the start time and duration and
 * resets the display, startTimer runs the loop, and finish stops it. Call update before
 * startTimer: with the initial duration of 0, the first tick already shows 00:00:00 and sets
 * thresholdReached.
 */
package app.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The free session countdown on the home screen: time left of [update]'s duration since the
 * connection started, as HH:MM:SS; [thresholdReached] once it has run out.
 */
class TimerViewModel : ViewModel() {
    private val _formattedTime = MutableStateFlow(format(0L))
    val formattedTime: StateFlow<String> = _formattedTime

    private val _thresholdReached = MutableStateFlow(false)
    val thresholdReached: StateFlow<Boolean> = _thresholdReached

    /**
     * A start of -1 means none is known; the loop then counts elapsed as 0 and shows the full
     * duration.
     */
    private var startedAt = -1L
    private var duration = 0L
    private var job: Job? = null

    fun update(startedAt: Long, duration: Long) {
        this.startedAt = startedAt
        this.duration = duration
        _thresholdReached.value = false
        _formattedTime.value = format(duration)
    }

    fun startTimer() {
        // Cancelling the previous job keeps a single loop running, so repeated calls do not tick
        // twice.
        job?.cancel()
        job = viewModelScope.launch {
            while (isActive) {
                val elapsed = if (startedAt < 0) 0L else System.currentTimeMillis() - startedAt
                // For example, a 30-minute duration started 10 minutes ago leaves 20 minutes,
                // shown as 00:20:00. An overdue start stays at 0 rather than going negative.
                val left = (duration - elapsed).coerceAtLeast(0L)
                _formattedTime.value = format(left)
                if (left == 0L) {
                    _thresholdReached.value = true
                    break
                }
                delay(1000L)
            }
        }
    }

    fun finish() {
        job?.cancel()
        job = null
    }

    private fun format(millis: Long): String {
        // For example, 3,725,000 ms is 3725 s, which formats as 01:02:05.
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
