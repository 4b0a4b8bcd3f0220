package com.telnetro.readingsystem.base

import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * Holds what is needed to open an EPUB whose resources a resource provider serves.
 *
 * @param resourceProvider Serves the EPUB's resources by path.
 * @param readerPublicationOptions Options for the reader publication.
 * @param readingSessionOptions Options for the reading session.
 * @param encryptionMethods The encryption methods used in the publication.
 * @param packageDocumentFilepath Path of the package document in the provider, when known.
 * @param hashSignature The OCF hash signature sent with the load request; empty when there is none.
 */
class EpubResourceProviderLoadConfig(
    val resourceProvider: ResourceProvider,
    val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
    val readingSessionOptions: ReadingSessionOptions,
    val encryptionMethods: List<EncryptionMethod> = listOf(),
    val packageDocumentFilepath: String? = null,
    val hashSignature: String = "",
)
