/*
 * Represents a loaded PDF publication on top of the shared ReaderPublicationImpl. Assigning
 * options keeps the publication's own defaultLocatorUrl and then sends a SetPdfOptions
 * notification over the publication channel. Building a content position timeline takes a fresh
 * request id and asks the channel for a PDF timeline over the documents' spine indices. The answer
 * is wrapped as a ContentPositionTimelineImpl that reuses the request id as its timeline id.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import app.archive.launchDataCallback
import app.channel.ContentPositionTimelineChannel
import app.channel.ReaderPublicationBridge
import app.channel.SyncMediaChannel
import app.channel.TtsChannel

class PdfReaderPublicationImpl(
    response: PublicationLoadedResponse,
    options: PdfReaderPublicationOptions,
    readerPublicationChannel: ReaderPublicationBridge,
    ttsChannel: TtsChannel,
    syncMediaChannel: SyncMediaChannel,
    engine: ReadingSystemEngine,
    contentPositionTimelineChannel: ContentPositionTimelineChannel
) : ReaderPublicationImpl(
    response, readerPublicationChannel, ttsChannel, syncMediaChannel, engine,
    contentPositionTimelineChannel
), PdfReaderPublication {
    override var options = options
        set(value) {
            // The caller cannot change defaultLocatorUrl this way: if the new options carry a
            // different URL, a copy with the publication's current URL is stored instead. Options
            // that already match are kept unchanged.
            val newValue = if (value.defaultLocatorUrl != defaultLocatorUrl) {
                value.copy(defaultLocatorUrl = defaultLocatorUrl)
            } else {
                value
            }

            // The field is stored before the notification goes out, and the notification is sent
            // on every assignment, even when the options equal the previous ones.
            field = newValue

            publicationChannel.send(
                ReaderPublicationOutgoingNotification.SetPdfOptions(
                    options = newValue,
                    publicationId = publicationId
                )
            )
        }

    /**
     * Taken once from the load response, so this list does not change for the life of this object.
     */
    override val availableContentPositionTimelineUnits =
        response.readerPublicationData.availableContentPositionTimelineUnits

    /**
     * The cast runs during construction and throws if the source publication's metadata is not PDF
     * metadata.
     */
    override val sourcePublicationMetadata =
        sourcePublication.metadata as PdfPublicationMetadata

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (ContentPositionTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // The callback form runs the suspend overload in this scope, passing progressCallback
        // through as the suspend version's onProgress.
        launchDataCallback(this, { createContentPositionTimeline(readerDocuments, progressCallback) }, onSuccess, onError)
    }

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>, onProgress: (Double) -> Unit
    ): TelnetroResult<ContentPositionTimeline> {

        // This one id is the key for the channel request, the callback removed below and the new
        // timeline's timelineId.
        val requestId = nextId()
        val result = try {
            // Only spine positions go over the channel. The full document list is kept for the
            // resulting timeline object.
            val spineIndices = readerDocuments.map { it.indexInSpine }
            TelnetroResult.Success(
                publicationChannel.createPdfContentPositionTimeline(
                    requestId, publicationId, spineIndices, onProgress
                )
            )
        } catch (e: Throwable) {
            // Any failure, including one thrown by the progress callback or by cancellation, ends
            // up here as an Error.
            TelnetroResult.Error(e.toTelnetroException())
        }

        return when (result) {
            is TelnetroResult.Success<ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline> -> {
                // The callback registered under requestId is removed on success as well as on
                // failure, so neither outcome leaves it behind.
                publicationChannel.removeCallback(requestId)
                TelnetroResult.Success(
                    ContentPositionTimelineImpl(
                        timelineId = requestId,
                        length = result.data.timelineLength,
                        readerDocuments = readerDocuments,
                        serializedData = result.data.serializedData,
                        unit = result.data.unit,
                        channel = contentPositionTimelineChannel
                    )
                )
            }

            is TelnetroResult.Error -> {
                publicationChannel.removeCallback(requestId)
                // The exception is wrapped again because the failed result has the channel
                // response type, not ContentPositionTimeline.
                TelnetroResult.Error(result.exception)
            }
        }
    }
}
