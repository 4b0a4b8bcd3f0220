package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import pdf.PdfPublicationOptions
import app.zip.ZipResourceProviderOptions

/**
 * The private constructor means Epub and Pdf are the only subclasses, so a when over this type
 * needs no else branch.
 */
sealed class PublicationLoadConfiguration private constructor(val readingSessionOptions: ReadingSessionOptions) {

    /**
     * Configuration for loading an EPUB.
     *
     * @param publicationDataSource Data source for reading the publication resources.
     * @param readingSessionOptions Options for the reading session.
     * @param readerPublicationOptions Options for the reader publication.
     * @param encryptionMethods The encryption methods used in the publication.
     * @param zipResourceProviderOptions ZIP resource provider options.
     */
    class Epub(
        val publicationDataSource: RandomAccessDataSource,
        readingSessionOptions: ReadingSessionOptions,
        val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
        val encryptionMethods: List<EncryptionMethod> = listOf(),
        val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions()
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * The size of the EPUB file.
         */
        val size: Long
            get() = publicationDataSource.size
    }

    /**
     * Configuration for loading a PDF.
     *
     * @param publicationDataSource Data source for reading the publication resources.
     * @param readingSessionOptions Options for the reading session.
     * @param readerPublicationOptions Options for the reader publication.
     * @param publicationOptions Options for the PDF publication.
     */
    class Pdf(
        val publicationDataSource: RandomAccessDataSource,
        readingSessionOptions: ReadingSessionOptions,
        val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
        val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * The size of the PDF file.
         */
        val size: Long
            get() = publicationDataSource.size
    }
}
