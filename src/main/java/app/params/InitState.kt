/*
 * Process-wide holder for the init parameters, which stay null until set, and the init mode, which
 * starts as SDK.
 */
package app.params

object InitState {
    var params: InitParams? = null
    var mode: InitMode = InitMode.SDK
}
