/*
 * Holds a chosen location id and connection toggles, with priority defaulting to 1.
 */
package location

data class LocationSelection(
    val priority: Int = 1,
    val selectedLocationId: String,
    val autoReconnect: Boolean,
    val killSwitch: Boolean,
    val splitTunnel: Boolean
) {
    companion object
}
