/*
 * Turns a Telegraph response into a domains object. The steps are: take the first value of the
 * first item, Base64-decode it into a JSON envelope, decrypt its data with AES-CBC using a Base64
 * key and the envelope's IV, then parse the plaintext as JSON. requireDomain is the entry point.
 */
package telegraph

import android.util.Base64
import app.logging.Crashlytics as DebugLogger
import telegraph2.TelegraphDomains as DomainsResponse
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import network.client.entity.EncryptedPayload
import network.client.entity.TelegraphResponse

/**
 * A null result from parseDomains becomes a RuntimeException. Base64, decryption and JSON errors
 * propagate as their own exceptions.
 */
fun TelegraphResponse.requireDomain(
    creepy: String,
): DomainsResponse =
    parseDomains(this, creepy) ?: throw RuntimeException("telegraph returns null")

private fun decryptResponse(
    data: ByteArray,
    key: SecretKey,
    iv: ByteArray,
): String {
    try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // CBC needs a 16-byte IV, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.encoded, "AES"), IvParameterSpec(iv))
        val decrypted = cipher.doFinal(data)

        return String(decrypted)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure, such as a wrong key or bad padding, surfaces as this exception without the
        // original as its cause.
        throw RuntimeException("cannot decode telegraph response")
    }
}

private fun parseDomains(
    response: TelegraphResponse,
    phrase: String,
): DomainsResponse? {
    // A missing result, items or values, or an empty list, yields null rather than an exception.
    val result = response.result ?: return null
    val item = result.items?.firstOrNull() ?: return null
    val envelope = item.values?.firstOrNull() ?: return null

    // The decoded phrase is used as raw key bytes. A length other than 16, 24 or 32 makes cipher
    // init fail.
    val keyBytes = Base64.decode(phrase, Base64.DEFAULT)
    val secretKey = SecretKeySpec(keyBytes, 0, keyBytes.size, "AES")
    // The first value is a Base64 JSON envelope holding the encrypted domain list and its IV.
    val metaJson =
        String(Base64.decode(envelope, Base64.DEFAULT))
    // ignoreUnknownKeys lets both the envelope and the domains JSON carry extra fields.
    val json = Json { ignoreUnknownKeys = true }
    val meta = json.decodeFromString<EncryptedPayload>(metaJson)
    if (meta.iv == null || meta.data == null) return null

    val enc = Base64.decode(meta.data, Base64.DEFAULT)
    val iv = Base64.decode(meta.iv, Base64.DEFAULT)
    val domainsJson = decryptResponse(enc, secretKey, iv)
    DebugLogger.logDebug("Telegraph", "domains = $domainsJson")
    val domains = json.decodeFromString<DomainsResponse>(domainsJson)
    DebugLogger.logDebug("Telegraph", "main domain = ${domains.domainApi}")
    return domains
}
