package com.brivofen.viewmodel

import android.content.Intent

/**
 * One-off navigation requests a view model sends to its screen; app.navigation2.handleCommand
 * carries each one out. A result is a key/value pair written to a back stack entry's
 * savedStateHandle.
 */
sealed class NavigationCommand {
    data object Back : NavigationCommand()

    data object Finish : NavigationCommand()

    data object PopToHome : NavigationCommand()

    data object Restart : NavigationCommand()

    data object AmazonSubscriptions : NavigationCommand()

    data object HuaweiSubscriptions : NavigationCommand()

    data object GoogleSubscriptions : NavigationCommand()

    /** With a result, the result is handed to the screen navigated to (its previous entry). */
    data class Navigate(val route: String, val result: Pair<String, Any?>? = null) : NavigationCommand()

    data class BackWithResult(val result: Pair<String, Any?>) : NavigationCommand()

    data class ClearAndNavigate(val route: String) : NavigationCommand()

    data class NavigateWithResult(val route: String, val result: Pair<String, Any?>) : NavigationCommand()

    data class NavigateWithResultAndPopHome(val route: String, val result: Pair<String, Any?>) :
        NavigationCommand()

    data class NavigateReplacingCurrent(val route: String) : NavigationCommand()

    data class External(val intent: Intent) : NavigationCommand()

    /** The other names the view models send, each standing for one of the commands above. */
    companion object {
        val Close: NavigationCommand get() = Back
        val Dismiss: NavigationCommand get() = Back
        val Cancel: NavigationCommand get() = Back
        val RateOnPlayMarket: NavigationCommand get() = GoogleSubscriptions
        val RateOnAmazon: NavigationCommand get() = AmazonSubscriptions
        val RateOnHuawei: NavigationCommand get() = HuaweiSubscriptions

        fun Route(route: String): NavigationCommand = Navigate(route)
        fun To(route: String): NavigationCommand = Navigate(route)
        fun ToRoute(route: String): NavigationCommand = Navigate(route)
        fun NavigateToRoute(route: String): NavigationCommand = Navigate(route)
        fun OpenWebView(route: String): NavigationCommand = Navigate(route)
        fun NavigateWithExtras(route: String, result: Pair<String, Any?>): NavigationCommand =
            NavigateWithResult(route, result)
        fun NavigateWithArgs(route: String, result: Pair<String, Any?>): NavigationCommand =
            NavigateWithResult(route, result)
        fun SetResult(result: Pair<String, Any?>): NavigationCommand = BackWithResult(result)
        fun OpenIntent(intent: Intent): NavigationCommand = External(intent)
        fun ShareIntent(intent: Intent): NavigationCommand = External(intent)
    }
}
