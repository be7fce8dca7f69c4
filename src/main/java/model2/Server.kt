package model2

/**
 * Immutable server record in which id is a String while nodeId is an Int.
 */
data class Server(
    val id: String,
    val countryCode: String,
    val name: String,
    val load: Double,
    val type: String,
    val isIke2SwitchAvailable: Boolean,
    val isNearest: Boolean,
    val nodeId: Int
)
