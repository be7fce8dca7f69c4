package feature.tech

import state.AboutStateHolder
import viewmodel2.StateViewModel

/**
 * Starts Ready with fixed TechData. This class handles no events.
 */
class TechViewModel : StateViewModel<TechEvent, TechState>(AboutStateHolder.Ready(TechData)) {

    override fun onEvent(event: TechEvent) {
    }
}
