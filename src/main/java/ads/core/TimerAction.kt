/*
 * A closed set of timer actions that a when expression can match exhaustively.
 */
package ads.core

sealed class TimerAction {
    data object AddExtraTime : TimerAction()
    data object ResetRewardedTime : TimerAction()
}
