/*
 * Bridges reader-publication calls between this app and the other side of a native bridge channel,
 * all tagged with the READER_PUBLICATION channel id. One incoming native request, resource
 * decryption, is answered synchronously. It looks up a publication through an interactor, which
 * must be set first, and runs one of its encryption methods. Every other method sends an outgoing
 * request through bridgeInput, suspends on await(), and casts the reply to the expected response
 * type. The timeline-creation methods also store a (Double) -> Unit callback in the shared
 * callbacks map, keyed by the timeline id, until removeCallback drops it. Resource data arrives as
 * Base64 chunks that are pulled one request at a time and concatenated.
 */
package app.channel

import android.util.Base64

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.exception.DecryptionFailException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions

import app.reader.EpubReaderPublicationImpl

import com.telnetro.readingsystem.base.SyncMediaTtsTimelineContentTransformationOptions
import com.telnetro.readingsystem.base.SyncMediaTtsContentBlockRendererOptions

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

import java.io.ByteArrayOutputStream
import kotlin.coroutines.CoroutineContext

/**
 * Acts both as a bridge channel and as a coroutine scope. ioDispatcher is used only to decode and
 * write resource chunks, and defaults to Dispatchers.IO.
 */
class ReaderPublicationBridge(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope, BridgeChannel() {

    /**
     * Passed with every outgoing request below, so the replies are routed back to this channel.
     */
    override val channelId: NativeBridgeChannelId
        get() = NativeBridgeChannelId.READER_PUBLICATION

    /**
     * Because the job is a SupervisorJob, a failing child coroutine launched in this scope does
     * not cancel its siblings or the scope itself.
     */
    private val supervisorJob = SupervisorJob()
    /**
     * Coroutines launched directly in this scope run on the main dispatcher, and each one shares
     * supervisorJob as its parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + supervisorJob

    /**
     * Entries are added by the four create*Timeline methods and removed only through
     * removeCallback. The map is public, while this class itself only writes to it.
     */
    val callbacks = mutableMapOf<Int, (Double) -> Unit>()

    /**
     * Stays null until setInteractor is called. While it is null, decryptResource cannot find a
     * publication and throws DecryptionFailException.
     */
    private var interactor: ReaderPublicationInteractor? = null
    /**
     * Replaces any interactor set earlier; no null can be passed to clear it.
     */
    fun setInteractor(interactor: ReaderPublicationInteractor) {
        this.interactor = interactor
    }

    /**
     * Removing an id that has no callback leaves the map unchanged.
     */
    fun removeCallback(timelineId: Int) {
        callbacks.remove(timelineId)
    }

    /**
     * Native requests
     */

    fun decryptResource(request: ReaderPublicationIncomingRequest): NativeBridgeMessage {
        // Only the DecryptResource variant is handled here. Any other incoming request type throws
        // NoWhenBranchMatchedException.
        val req = request as? ReaderPublicationIncomingRequest.DecryptResource ?: throw NoWhenBranchMatchedException()
        // A missing publication, or one that is not an EpubReaderPublicationImpl, gives null and
        // ends the chain below.
        val publication = interactor?.getReaderPublication(req.publicationId) as? EpubReaderPublicationImpl
        // Each step is null-safe: no publication, or no encryption method registered under
        // req.encryptionMethodName, gives a null response. Base64.decode can still throw
        // IllegalArgumentException on malformed input.
        val outgoingResponse = publication?.encryptionMethodsByName?.get(req.encryptionMethodName)?.let { encryptionMethod ->
            val srcData = Base64.decode(req.base64, Base64.NO_WRAP)
            // A null result from decrypt also leaves the response null.
            encryptionMethod.decrypt(srcData, req.resourceMetadata, req.xmlEncryptionInfo)?.let { decrypted ->
                val responseBase64 = Base64.encodeToString(decrypted, Base64.NO_WRAP)
                ReaderPublicationOutgoingResponse.DecryptResource(responseBase64)
            }
        }
        // Every null path collapses into the same DecryptionFailException, so the caller cannot
        // tell which lookup or step failed.
        return outgoingResponse ?: throw DecryptionFailException()
    }

    /**
     * Reading System requests
     */

    suspend fun createMediaOverlaySyncMediaTimeline(
        callbackId: Int,
        publicationId: Int,
        readerDocumentIndexes: List<Int>,
        configuration: MediaOverlaySyncMediaTimelineConfiguration,
        callback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline {
        // The callback is stored under callbackId before the request is sent, so events for the
        // timeline that arrive before the response already find it. The same applies to the other
        // create*Timeline methods; a reused callbackId replaces the earlier callback.
        callbacks[callbackId] = callback
        // Only configuration.audioRendererOptions is forwarded from the configuration. A reply of
        // any other response type makes the cast throw ClassCastException.
        return bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline(
                callbackId,
                publicationId,
                readerDocumentIndexes,
                configuration.audioRendererOptions
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline
    }

    suspend fun createContentPositionTimeline(
        callbackId: Int,
        publicationId: Int,
        readerDocumentIndexes: List<Int>,
        options: EpubContentPositionTimelineOptions,
        callback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline {
        // The options object is forwarded whole, unlike the media overlay variant.
        callbacks[callbackId] = callback
        return bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreateEpubContentPositionTimeline(
                callbackId,
                publicationId,
                readerDocumentIndexes,
                options
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline
    }

    suspend fun createTtsSyncMediaTimeline(
        timelineId: Int,
        publicationId: Int,
        readerDocumentIndexes: List<Int>,
        annotationLayerId: Int?,
        ttsSynthesizerId: Int,
        rendererOptions: SyncMediaTtsContentBlockRendererOptions,
        contentTransformationOptions: SyncMediaTtsTimelineContentTransformationOptions,
        callback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline {
        // annotationLayerId may be null and is passed through unchanged. The request takes
        // ttsSynthesizerId before annotationLayerId, which is the reverse of the parameter order.
        callbacks[timelineId] = callback
        return bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline(
                timelineId,
                publicationId,
                readerDocumentIndexes,
                ttsSynthesizerId,
                annotationLayerId,
                rendererOptions,
                contentTransformationOptions
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline
    }

    /**
     * Sends no options beyond the document indexes; the callback is registered the same way as for
     * the EPUB timelines.
     */
    suspend fun createPdfContentPositionTimeline(
        timelineId: Int,
        publicationId: Int,
        readerDocumentIndexes: List<Int>,
        callback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline {
        callbacks[timelineId] = callback
        return bridgeInput.request(
            ReaderPublicationOutgoingRequest.CreatePdfContentPositionTimeline(
                timelineId,
                publicationId,
                readerDocumentIndexes
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline
    }

    /**
     * baseUrl is optional and forwarded as is; the locator comes back inside the typed response,
     * not unwrapped.
     */
    suspend fun fetchLocatorFromHref(
        publicationId: Int,
        href: String,
        baseUrl: String?
    ): ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref {
        // Returns the whole response object rather than a single field, so callers read the
        // locator from it.
        return bridgeInput.request(
            ReaderPublicationOutgoingRequest.EpubFetchLocatorFromHref(
                publicationId,
                href,
                baseUrl
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref
    }

    // The first chunk comes with the start response; further chunks are pulled until the stream is done.
    suspend fun fetchResourceData(publicationId: Int, resourceUrl: String): ByteArray {
        // The start reply carries the first chunk as Base64, a done flag, and the streamId used
        // for any further chunks.
        val response =
            bridgeInput.request(
                ReaderPublicationOutgoingRequest.ResourceStreamStart(publicationId, resourceUrl),
                channelId
            ).await() as ReaderPublicationIncomingResponse.ResourceStreamStart

        // Chunks are appended in arrival order, and the whole resource is held in memory until it
        // is returned.
        val output = ByteArrayOutputStream()

        // Decoding and writing run on ioDispatcher; execution then resumes in the caller's context
        // for the next request.
        withContext(ioDispatcher) {
            output.write(Base64.decode(response.base64, Base64.NO_WRAP))
        }

        // A resource whose start reply already has done set costs one round trip. For one split
        // into three chunks, the start reply brings chunk 1 and two ResourceStreamNext calls bring
        // chunks 2 and 3, the last with done set.
        if (!response.done) {
            writeResourceStream(response.streamId, output)
        }

        return output.toByteArray()
    }

    /**
     * Loops until a reply has done set. There is no other exit, so a stream that never reports
     * done keeps requesting chunks; an exception from a request ends the loop.
     */
    suspend fun writeResourceStream(streamId: Int, output: ByteArrayOutputStream) {
        while (true) {
            val response = resourceStreamNext(streamId)

            withContext(ioDispatcher) {
                // A reply without data writes nothing but still counts as a step, and may still be
                // the final one.
                response.base64?.let {
                    output.write(Base64.decode(it, Base64.NO_WRAP))
                }
            }

            // done is checked after writing, so the data in the last reply is kept.
            if (response.done) return
        }
    }

    /**
     * Each call fetches exactly one chunk of the stream identified by streamId.
     */
    suspend fun resourceStreamNext(streamId: Int): ReaderPublicationIncomingResponse.ResourceStreamNext {
        return bridgeInput.request(
            ReaderPublicationOutgoingRequest.ResourceStreamNext(streamId),
            channelId
        ).await() as ReaderPublicationIncomingResponse.ResourceStreamNext
    }

    /**
     * ReaderPublication requests
     */

    suspend fun fetchPublicationNavigation(publicationId: Int): ReaderPublicationNavigationData {
        // Unwraps publicationNavigation from the reply instead of returning the response object.
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.Navigation(publicationId),
            channelId
        ).await() as ReaderPublicationIncomingResponse.Navigation).publicationNavigation
    }

    /**
     * Like the other locator queries below, the comparison itself is done on the other side of the
     * bridge; this method only sends both locators and unwraps result.
     */
    suspend fun equalsLocator(
        publicationId: Int,
        leftLocator: SimpleLocatorData,
        rightLocator: SimpleLocatorData
    ): Boolean {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationEquals(publicationId, leftLocator, rightLocator),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationEquals).result
    }

    /**
     * The left locator is sent first and the right locator second, and that order is kept as
     * given.
     */
    suspend fun contains(
        publicationId: Int,
        leftLocator: SimpleLocatorData,
        rightLocator: SimpleLocatorData
    ): Boolean {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationContains(
                publicationId,
                leftLocator,
                rightLocator
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationContains).result
    }

    /**
     * Returns the Boolean result reported for the two locators.
     */
    suspend fun intersects(
        publicationId: Int,
        leftLocator: SimpleLocatorData,
        rightLocator: SimpleLocatorData
    ): Boolean {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationIntersects(
                publicationId,
                leftLocator,
                rightLocator
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationIntersects).result
    }

    /**
     * Returns the Boolean result reported for leftLocator against rightLocator.
     */
    suspend fun isBefore(
        publicationId: Int,
        leftLocator: SimpleLocatorData,
        rightLocator: SimpleLocatorData
    ): Boolean {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationIsBefore(
                publicationId,
                leftLocator,
                rightLocator
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationIsBefore).result
    }

    /**
     * Returns the Boolean result reported for leftLocator against rightLocator.
     */
    suspend fun isAfter(
        publicationId: Int,
        leftLocator: SimpleLocatorData,
        rightLocator: SimpleLocatorData
    ): Boolean {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationIsAfter(
                publicationId,
                leftLocator,
                rightLocator
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationIsAfter).result
    }

    /**
     * Returns the new locator that the other side builds from the two input locators.
     */
    suspend fun createRangeTo(
        publicationId: Int,
        leftLocator: SimpleLocatorData,
        rightLocator: SimpleLocatorData
    ): SimpleLocatorData {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationCreateRange(
                publicationId,
                leftLocator,
                rightLocator
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationCreateRange).result
    }

    /**
     * Returns the reader document indexes reported for sourceLocator, which can be passed to the
     * timeline-creation methods above.
     */
    suspend fun fetchReaderDocuments(
        publicationId: Int,
        sourceLocator: SimpleLocatorData
    ): List<Int> {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationFetchReaderDocuments(
                publicationId,
                sourceLocator
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationFetchReaderDocuments).readerDocumentIndexes
    }

    /**
     * Returns the text that the other side reports for sourceLocator.
     */
    suspend fun fetchTextContent(
        publicationId: Int,
        sourceLocator: SimpleLocatorData
    ): String {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationTextContent(publicationId, sourceLocator),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationTextContent).result
    }

    /**
     * textLength is forwarded unchanged; how much text comes back is decided by the other side.
     */
    suspend fun fetchTextContentBefore(
        publicationId: Int,
        sourceLocator: SimpleLocatorData,
        textLength: Int
    ): String {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationTextContentBefore(
                publicationId,
                sourceLocator,
                textLength
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationTextContentBefore).result
    }

    /**
     * Mirrors fetchTextContentBefore, asking for the text that follows sourceLocator instead.
     */
    suspend fun fetchTextContentAfter(
        publicationId: Int,
        sourceLocator: SimpleLocatorData,
        textLength: Int
    ): String {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationTextContentAfter(
                publicationId,
                sourceLocator,
                textLength
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationTextContentAfter).result
    }

    /**
     * Returns the locator produced by collapsing sourceLocator to its start.
     */
    suspend fun collapseToStart(
        publicationId: Int,
        sourceLocator: SimpleLocatorData
    ): SimpleLocatorData {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationCollapseToStart(publicationId, sourceLocator),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationCollapseToStart).result
    }

    /**
     * Returns the locator produced by collapsing sourceLocator to its end.
     */
    suspend fun collapseToEnd(
        publicationId: Int,
        sourceLocator: SimpleLocatorData
    ): SimpleLocatorData {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.LocationCollapseToEnd(publicationId, sourceLocator),
            channelId
        ).await() as ReaderPublicationIncomingResponse.LocationCollapseToEnd).result
    }

    /**
     * The options are forwarded unchanged, and the result data is unwrapped from the typed
     * response.
     */
    suspend fun fetchNavigationItemReferences(
        publicationId: Int,
        sourceLocator: SimpleLocatorData,
        options: FetchNavigationItemReferencesOptions
    ): FetchNavigationItemReferencesResultData {
        return (bridgeInput.request(
            ReaderPublicationOutgoingRequest.FetchNavigationItemReferences(
                publicationId,
                sourceLocator,
                options
            ),
            channelId
        ).await() as ReaderPublicationIncomingResponse.FetchNavigationItemReferences).result
    }
}
