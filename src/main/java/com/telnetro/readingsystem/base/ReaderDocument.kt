package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import app.contentdocument.ContentDocumentData

/**
 * A reader document represents a view of a content document belonging to a publication.
 */
interface ReaderDocument {
    /**
     * The index of the content document in the publication spine.
     */
    val indexInSpine: Int

    /**
     * Determines if the content document is reflowable or not.
     */
    val reflowable: Boolean

    /**
     * The content document that this instance represent as a [ContentDocumentData] instance.
     */
    val sourceContentDocument: ContentDocumentData

    /**
     * The locator of the content document that this instance represents.
     */
    val locator: SimpleLocatorData

    /**
     * This contains the list of syncMediaFormats that this content document has.
     */
    val availableSyncMediaFormats: List<SyncMediaFormat>

    /**
     * Returns the reader publication that this reader document belongs to.
     */
    val readerPublication: ReaderPublication
}
