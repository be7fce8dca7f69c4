/*
 * Holds the support screen's question list, empty by default until the view model fills it.
 */
package app.support

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

data class SupportState(
    val questions: ImmutableList<SupportQuestion> = persistentListOf()
) {
    override fun toString(): String = "State(questions=$questions)"
}
