/*
 * Holds read-only location details for an IP; index defaults to 1.
 */
package app.geo

class GeoInfo(
    val index: Int = 1,
    val ip: String,
    val isoCode: String,
    val country: String,
    val active: Boolean,
    val city: String,
) {
    companion object
}
