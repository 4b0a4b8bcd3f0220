package com.telnetro.readingsystem.base

import app.contentdocument.PublicationMetadataItem
import app.epub.json.EpubPublicationMetadataData

/**
 * A publication description using ePUB metadata.
 */
class EpubPublicationMetadata(epubPublicationMetadataData: EpubPublicationMetadataData) : PublicationMetadata(epubPublicationMetadataData) {

    /**
     * The ePUB unique identifier.
     */
    var uniqueIdentifier: PublicationMetadataItem? = epubPublicationMetadataData.uniqueIdentifier
}
