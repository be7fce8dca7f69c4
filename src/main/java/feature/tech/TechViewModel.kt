/*
 * A view model that starts in a Ready state holding TechData and ignores every event.
 */
package feature.tech

import viewstate.AboutStateHolder
import viewmodel2.StateViewModel

class TechViewModel : StateViewModel<TechState, TechEvent>(AboutStateHolder.Ready(TechData)) {

    override fun onEvent(event: TechEvent) {
    }
}
