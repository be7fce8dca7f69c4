/*
 * Decrypts AES-CBC ciphertext with PKCS5 padding into a UTF-8 string, and returns null instead of
 * throwing when setup or decryption fails.
 */
package app.crypto

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

public class AesDecryptor() {
  public fun decrypt(
    cipherText: ByteArray,
    key: SecretKey,
    IV: ByteArray,
  ): String? {
    try {
      val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
      val parameterSpec: IvParameterSpec = IvParameterSpec(IV)
      // The key's encoded bytes are rewrapped as an AES spec, so their length sets the AES key
      // size.
      val keySpec: SecretKeySpec = SecretKeySpec(key.getEncoded(), "AES")
      cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec)
      val plainText: ByteArray = cipher.doFinal(cipherText)
      return String(plainText, Charsets.UTF_8)
    }
    catch (exception: Exception) {
      exception.printStackTrace()
      return null
    }
  }
}
