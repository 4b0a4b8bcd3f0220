package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * The reader publication used by the Reading System for PDF publications.
 */
interface PdfReaderPublication : ReaderPublication {
    /**
     * The PDF metadata object ascribed to this publication.
     */
    val sourcePublicationMetadata: PdfPublicationMetadata

    /**
     * Options that control how the publication content is created.
     */
    var options: PdfReaderPublicationOptions

    /**
     * Create a content position timeline
     */
    suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (progress: Double) -> Unit = {}
    ): TelnetroResult<ContentPositionTimeline>

    /**
     * Create a content position timeline, reporting the result or the error through the given callbacks.
     */
    fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        timelineCallback: (timeline: ContentPositionTimeline) -> Unit,
        errorCallback: (error: TelnetroException) -> Unit,
        progressCallback: (progress: Double) -> Unit = {},
    )
}
