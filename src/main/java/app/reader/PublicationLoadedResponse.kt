/*
 * Holds the outcome of loading a publication: the engine's publication id, the source it was read
 * from, the reader-side publication data, the content descriptor and any encryption entries. The
 * two secondary constructors build it from a LoadPdf or LoadEpub engine response plus a
 * data-source id. equals, hashCode and toString are written out over all five properties, so two
 * instances with equal contents compare and hash as equal.
 */
package app.reader

import app.contentdocument.PublicationDescriptor
import app.encryption.XmlEncryptionEntry
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.readingsystem.base.ReaderPublicationData

class PublicationLoadedResponse(
    val publicationId: Int,
    val resourceAccessId: SourceId,
    val readerPublicationData: ReaderPublicationData,
    val publicationData: PublicationDescriptor,
    val encryptionEntries: List<XmlEncryptionEntry> = emptyList()
) {
    /**
     * Maps a PDF load response; the encryption entries take the default empty list because this
     * constructor passes none.
     */
    constructor(
        resourceAccessId: SourceId.DataSourceId,
        response: ReadingSystemEngineIncomingResponse.LoadPdf
    ): this(
        response.publicationId,
        resourceAccessId,
        response.readerPublication,
        response.publication
    )

    /**
     * Maps an EPUB load response the same way, so encryption entries are also left empty here.
     */
    constructor(
        resourceAccessId: SourceId.DataSourceId,
        response: ReadingSystemEngineIncomingResponse.LoadEpub
    ): this(
        response.publicationId,
        resourceAccessId,
        response.readerPublication,
        response.publication
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PublicationLoadedResponse) return false

        // Every property takes part in equality, including the encryption list, which is compared
        // element by element.
        if (publicationId != other.publicationId) return false
        if (resourceAccessId != other.resourceAccessId) return false
        if (readerPublicationData != other.readerPublicationData) return false
        if (publicationData != other.publicationData) return false
        if (encryptionEntries != other.encryptionEntries) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each property in with multiplier 31, in the same order and over the same set as
        // equals, so equal objects get equal hashes.
        var result = publicationId.hashCode()
        result = 31 * result + resourceAccessId.hashCode()
        result = 31 * result + readerPublicationData.hashCode()
        result = 31 * result + publicationData.hashCode()
        result = 31 * result + encryptionEntries.hashCode()
        return result
    }

    override fun toString(): String {
        return "PublicationLoadedResponse(publicationId=$publicationId, resourceAccessId=$resourceAccessId, readerPublicationData=$readerPublicationData, publicationData=$publicationData, encryptionEntries=$encryptionEntries)"
    }


}
