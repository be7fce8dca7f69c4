/*
 * Reports whether the device has internet now; Engine implements it over ConnectivityManager.
 */
package feature

interface InternetConnectionCheckFeature {
    fun isInternetAvailable(): Boolean
}
