package app.event

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle

/** The lifecycle state the composition observes, e.g. from collectAsState(). */
fun getLifecycleStateValue(state: State<Lifecycle.State>): Lifecycle.State = state.value
