/*
 * Holds Base64-encoded base URLs and returns one of them, picked at random and decoded as UTF-8
 * text.
 */
package com.brivofen.globalconfig.url

import android.util.Base64
import androidx.annotation.Keep
import java.security.SecureRandom

object BaseUrls {
    @Keep
    private val urls: List<String> =
        listOf("aHR0cHM6Ly9jbzJ3ci5jby8=")

    fun getBaseUrl(): String {
        val random = SecureRandom()
        // nextInt throws if the list is empty; with a single entry the pick is always index 0.
        val index = random.nextInt(urls.size)
        val encodedUrl = urls[index]
        val decoded = Base64.decode(encodedUrl, Base64.DEFAULT)
        return String(decoded, Charsets.UTF_8)
    }
}
