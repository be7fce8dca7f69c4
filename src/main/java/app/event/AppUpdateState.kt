/*
 * Pairs an update URL with a flag marking the update as forced.
 */
package app.event

data class AppUpdateState(val url: String, val isForce: Boolean) {
}
