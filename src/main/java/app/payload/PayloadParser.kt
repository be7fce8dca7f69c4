/*
 * Decrypts a base64 JSON envelope: decryptPayload decodes the base64 key and envelope, parses the
 * envelope with json, decodes its cipher text and IV, and passes them to decryptAes for AES-CBC
 * decryption; every failure ends as null rather than an exception.
 */
package app.payload

import android.util.Base64
import app.logging.Crashlytics as AppLog
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import network.client.entity.EncryptedPayload

class PayloadParser {

    val json = Json { configureJson() }

    /**
     * Unknown envelope keys are skipped instead of failing the parse, while non-lenient mode still
     * rejects malformed JSON.
     */
    private fun JsonBuilder.configureJson() {
        isLenient = false
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = true
    }

    private fun decodeBase64(base64: String): ByteArray {
        return Base64.decode(base64, Base64.DEFAULT)
    }

    fun decryptAes(
        cipherText: ByteArray,
        key: SecretKey,
        IV: ByteArray
    ): String? {
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // AES needs a 16-byte IV here, otherwise init throws and the catch returns null; the
            // same catch turns padding errors from doFinal into null.
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key.encoded, "AES"),
                IvParameterSpec(IV)
            )
            val plainText = cipher.doFinal(cipherText)
            return String(plainText, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * [value] is a base64 JSON envelope holding base64 cipher text and IV,
     * [creepy] is the base64 AES key.
     */
    fun decryptPayload(value: String, creepy: String): String? {
        return runCatching {
            val secretKey = SecretKeySpec(decodeBase64(creepy), "AES")
            val payloadString = String(decodeBase64(value))

            val payload = json
                .decodeFromString(EncryptedPayload.serializer(), payloadString)

            // Since runCatching is inline, this return leaves decryptPayload itself, so a missing
            // payload or iv gives null without reaching onFailure.
            val cipherText = payload.payload?.let { decodeBase64(it) } ?: return null

            val iv = payload.iv?.let { decodeBase64(it) } ?: return null

            val decryptedMessage = decryptAes(cipherText, secretKey, iv)

            // Only the length is logged; 0 covers both a failed decryption and an empty message.
            AppLog.debug("PayloadParser", "Decrypted: ${decryptedMessage?.length ?: 0} chars")

            return@runCatching decryptedMessage
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
    }

}
