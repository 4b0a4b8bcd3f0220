package app.archive

import app.serialization.ArchiveEnvelope
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * Encodes the format that loadZipResourceProvider reads: "CZAI", version byte 1, then the envelope as
 * JSON.
 */
class EnvelopeEncoder(envelope: ArchiveEnvelope) {
    val encodedBytes: ByteArray

    init {
        // Header: 4-byte signature followed by a 1-byte format version
        val header = ByteArray(0) + "CZAI".toByteArray() + 1.toByte()

        try {
            val jsonData = jacksonObjectMapper().writeValueAsBytes(envelope)

            encodedBytes = header + jsonData
        } catch (e: Exception) {
           // The original cause is discarded, so only this generic message reaches callers.
           throw Exception("Unexpected encoding error")
        }
    }
}
