package com.telnetro.readingsystem.base

import app.encryption.XmlEncryptionEntry
import app.mediatype.ResourceMetadata

/**
 * Decrypts the resources that an EPUB's encryption.xml lists under the algorithm [name].
 */
interface EncryptionMethod {
    /** The encryption.xml Algorithm URI this method handles. */
    val name: String

    /**
     * Returns the plain bytes of [data], the whole (inflated) resource described by [metadata]
     * and [xmlEncryptionEntry].
     */
    fun decrypt(data: ByteArray, metadata: ResourceMetadata, xmlEncryptionEntry: XmlEncryptionEntry): ByteArray
}
