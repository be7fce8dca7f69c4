package model2

/**
 * Plain record of an IP, its country and city, and a protection flag.
 */
data class Geolocation(
    val ip: String,
    val isoCode: String,
    val country: String,
    val isProtected: Boolean,
    val city: String
)
