/*
 * Exposes the engine's ReaderDocumentData through the ReaderDocument interface and ties each
 * document back to its owning ReaderPublicationImpl. Most properties are getters that read
 * readerDocumentData on every access.
 */
package app.reader

import app.contentdocument.ContentDocumentData
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublication

internal class ReaderDocumentImpl(
    private val readerPublicationImpl: ReaderPublicationImpl,
    internal val readerDocumentData: ReaderDocumentData,
    override val sourceContentDocument: ContentDocumentData
) : ReaderDocument {

    internal val publicationIndex: Int

    init {
        // The owning publication's id is captured once, at construction.
        publicationIndex = readerPublicationImpl.publicationId
    }

    /**
     * Unlike the getters below, this value is read from readerDocumentData once, when the object
     * is built.
     */
    override val availableSyncMediaFormats = readerDocumentData.availableSyncMediaFormats

    override val indexInSpine: Int
        get() = readerDocumentData.indexInSpine

    override val locator: SimpleLocatorData
        get() = readerDocumentData.locator

    override val readerPublication: ReaderPublication
        get() = readerPublicationImpl

    override val reflowable: Boolean
        get() = readerDocumentData.reflowable
}
