package app.encryption

import app.mediatype.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import java.security.MessageDigest

/**
 * The IDPF font obfuscation of EPUB (OCF): the first 1040 bytes of a resource are XORed with the
 * SHA-1 of the publication's unique identifier, white space removed.
 */
class UniqueIdentifierEncryptionMethod(uniqueIdentifier: String) : EncryptionMethod {
    override val name: String = "http://www.idpf.org/2008/embedding"

    /**
     * SHA-1 gives a 20-byte key, so over the 1040 bytes it repeats 52 times.
     */
    private val key: ByteArray = MessageDigest.getInstance("SHA-1")
        .digest(uniqueIdentifier.filterNot { it == ' ' || it == '\t' || it == '\n' || it == '\r' }.toByteArray(Charsets.UTF_8))

    override fun decrypt(data: ByteArray, metadata: ResourceMetadata, xmlEncryptionEntry: XmlEncryptionEntry): ByteArray {
        // The copy leaves the caller's array unchanged.
        val result = data.copyOf()
        // A resource shorter than 1040 bytes is XORed whole; bytes from 1040 on are copied as they
        // are.
        for (i in 0 until minOf(1040, result.size)) {
            result[i] = (result[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return result
    }
}
