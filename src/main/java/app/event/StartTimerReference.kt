package app.event

// Bound reference to TimerViewModel.startTimer.
class StartTimerReference(private val receiver: TimerViewModel) : () -> Unit {
    /**
     * Each invocation calls startTimer on the receiver given at construction.
     */
    override fun invoke() = receiver.startTimer()
}
