package viewmodel2

import ads.core.TimerAction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Shared by the screens of one activity: a screen sends a timer action (extra time granted, the
 * rewarded time reset) and the home screen, which runs the session timer, observes them.
 */
class SharedViewModel : ViewModel() {
    private val _timerActions = MutableSharedFlow<TimerAction>()

    val timerActions: SharedFlow<TimerAction> = _timerActions.asSharedFlow()

    fun sendAction(action: TimerAction) {
        viewModelScope.launch { _timerActions.emit(action) }
    }
}
