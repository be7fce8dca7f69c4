/*
 * Reports the platform name and the device's Android release string, falling back to an empty
 * string.
 */
package app.params

import android.os.Build

object AppPlatform {
    fun name(): String = "android"

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""
}
