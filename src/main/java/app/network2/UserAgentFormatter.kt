/*
 * Builds a User-Agent such as "Android 14/Brand Model/1.2.3", then strips every non-ASCII
 * character so the header stays ASCII.
 */
package app.network2

import android.os.Build

object UserAgentFormatter {
    fun buildUserAgent(versionName: String): String =
        "Android %s/%s %s/%s".format(
            Build.VERSION.RELEASE,
            Build.BRAND,
            Build.MODEL,
            versionName
        ).replace(Regex("[^\\x00-\\x7F]"), "")
}
