package app.util

import java.security.MessageDigest

/**
 * getInstance returns a new MessageDigest on each call, so sha256 keeps no shared state between
 * calls.
 */
object ChecksumUtils {
    /** The SHA-256 digest of [data], 32 bytes. */
    fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)
}
