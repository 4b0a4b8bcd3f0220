package com.telnetro.readingsystem.base

import app.zip.ZipResourceProviderOptions
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * Holds what is needed to open an EPUB from random access data; the reader and zip options
 * default to fresh instances per config.
 *
 * @param publicationDataSource Data source for reading the EPUB file.
 * @param readingSessionOptions Options for the reading session.
 * @param readerPublicationOptions Options for the reader publication.
 * @param encryptionMethods The encryption methods used in the publication.
 * @param zipResourceProviderOptions Options of the ZIP resource provider that reads the file.
 */
class EpubRandomAccessDataSourceLoadConfig(
    val publicationDataSource: RandomAccessDataSource,
    val readingSessionOptions: ReadingSessionOptions,
    val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
    val encryptionMethods: List<EncryptionMethod> = listOf(),
    val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
)
