package crypto

import java.security.MessageDigest

/**
 * Derives the key that an EPUB's markup files are encrypted with from the book's id, its two salts, its
 * edition code and the xor index (MainActivity: 3 plus the last two digits of the book id).
 */
object EpubKeyGenerator {

    /**
     * SHA-256 of "bookId|saltEpub|saltLastEpub|editionCode" (UTF-8), each byte xor-ed with the low byte of
     * [xorIndex], as 64 lower-case hex characters.
     */
    fun generateKey(bookId: String, saltEpub: String, saltLastEpub: String, editionCode: String, xorIndex: Int): String {
        // The field order and the '|' separator are part of the key; changing either changes every
        // derived key.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$bookId|$saltEpub|$saltLastEpub|$editionCode".toByteArray(Charsets.UTF_8))
        // The mask keeps one byte: 0xA5 widens to 0xFFFFFFA5, xor 7 and 0xff give 0xa2, written
        // "a2". 32 bytes give 64 characters.
        return digest.joinToString("") { "%02x".format((it.toInt() xor xorIndex) and 0xff) }
    }
}
