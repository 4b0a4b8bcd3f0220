package util

import java.io.File
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts an EPUB's encrypted markup file.
 *
 * Format: the file holds one Base64 text (standard alphabet, surrounding whitespace ignored) of a 16-byte
 * IV followed by the ciphertext of the UTF-8 markup under AES/CBC/PKCS5Padding. The AES key is the key's
 * UTF-8 bytes (16, 24 or 32 characters; MainActivity passes 32, so AES-256).
 */
object MarkupDecryptor {

    /** The text of the file at [path], decrypted with [key]. */
    fun decryptFile(path: String, key: String): String {
        // trim drops surrounding whitespace, such as a trailing newline, which the basic Base64
        // decoder rejects.
        val data = Base64.getDecoder().decode(File(path).readText(Charsets.US_ASCII).trim())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(data, 0, 16)
        )
        // Skips the 16-byte IV. For example, 48 decoded bytes leave 32 bytes of ciphertext, which
        // is two AES blocks.
        return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
    }
}
