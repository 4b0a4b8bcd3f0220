package com.telnetro.readingsystem.base

import app.contentdocument.ContentDocumentData
import app.contentdocument.ContentDocumentFlowMode
import app.contentdocument.ContentDocumentLayout
import app.contentdocument.PageProgressionDirection
import app.contentdocument.PublicationOrientation
import app.contentdocument.SyntheticSpreadBehavior

/**
 * A publication represents a normalized view of the publication content. A publication consists of a spine
 * (ordered collection of content documents) and its metadata.
 */
interface Publication {
    /**
     * The publication's metadata.
     */
    val metadata: PublicationMetadata

    /**
     * The normalized spine of this publication, as an ordered list of content documents.
     */
    val spine: List<ContentDocumentData>

    /**
     * The preferred flow mode of the publication.
     */
    val preferredFlowMode: ContentDocumentFlowMode

    /**
     * The preferred orientation of the publication.
     */
    val preferredOrientation: PublicationOrientation

    /**
     * The preferred synthetic spread behavior of the publication.
     */
    val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior

    /**
     * The default layout of the publication.
     */
    val defaultLayout: ContentDocumentLayout

    /**
     * The page progression direction of the publication.
     */
    val pageProgressionDirection: PageProgressionDirection
}
