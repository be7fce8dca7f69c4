package geo

/** Country codes the app compares with the device language and the geolocation ISO code (lowercase). */
enum class CountryCode(val code: String) {
    Russia("ru"),
}
