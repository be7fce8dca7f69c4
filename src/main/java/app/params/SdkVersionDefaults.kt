/*
 * Holds the SDK version string as a compile-time constant.
 */
package app.params

object SdkVersionDefaults {
    const val defaultSdkVersion: String = "2.1.2"
}
