/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex text; if the MD5 algorithm cannot be
 * obtained, it prints the stack trace and returns the input unchanged.
 */
package app.auth

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hasher {

    fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray(Charsets.UTF_8))
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, and the loop pads to two
                // digits, so byte -1 gives ff and byte 10 gives 0a.
                val h = StringBuilder(Integer.toHexString(0xFF and aMessageDigest.toInt()))
                while (h.length < 2) h.insert(0, "0")
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return s
    }
}
