/*
 * Holds a PDF's data source and load options; the two PDF option objects default to new instances,
 * so only the source and session options must be given.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import pdf.PdfPublicationOptions

class PdfRandomAccessDataSourceLoadConfig(
    val publicationDataSource: RandomAccessDataSource,
    val readingSessionOptions: ReadingSessionOptions,
    val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
    val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
)
