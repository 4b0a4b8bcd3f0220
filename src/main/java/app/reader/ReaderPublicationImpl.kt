/*
 * Implements a reader publication whose work is done over a bridge channel, keyed by
 * publicationId. Construction builds the source publication first and then the reader spine from
 * the loaded data. Navigation, resource and TTS timeline requests each have a suspend form that
 * returns a TelnetroResult and a callback form that launches that suspend form in this object's
 * scope. A TTS timeline request checks the documents, registers the synthesizer, and asks the
 * bridge for timeline data under a fresh request id. It then drops that bridge callback and wraps
 * the data in a SyncMediaTimelineImpl that holds the same id.
 */
package app.reader

import app.archive.launchDataCallback
import app.channel.ContentPositionTimelineChannel
import app.channel.ReaderPublicationBridge
import app.channel.SyncMediaChannel
import app.channel.TtsChannel
import app.contentdocument.PublicationDescriptor
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

abstract class ReaderPublicationImpl(
    val publicationId: Int,
    val resourceAccessId: SourceId,
    val engine: ReadingSystemEngine,
    publicationData: PublicationDescriptor,
    protected val publicationChannel: ReaderPublicationBridge,
    protected val syncMediaChannel: SyncMediaChannel,
    private val ttsChannel: TtsChannel,
    readerPublicationData: ReaderPublicationData,
    protected val contentPositionTimelineChannel: ContentPositionTimelineChannel
) :
    ReaderPublication,
    CoroutineScope {
    /**
     * This must stay declared above spine, because properties initialize in declaration order and
     * the spine initializer reads sourcePublication.spine.
     */
    override val sourcePublication: Publication = SourcePublicationImpl(
        publicationData
    )

    /**
     * Each reader document is paired with the source spine entry at its own source index.
     */
    override val spine: List<ReaderDocument> = readerPublicationData.spine.map {
        // For example, an entry whose sourceContentDocumentIndexInSpine is 3 is paired with
        // sourcePublication.spine[3]; an index outside that list throws while the object is being
        // built.
        ReaderDocumentImpl(
            this,
            it,
            sourcePublication.spine[it.sourceContentDocumentIndexInSpine]
        )
    }

    override val availableSyncMediaFormats = readerPublicationData.availableSyncMediaFormats

    override val defaultLocatorUrl: String? = readerPublicationData.defaultLocatorUrl

    override val availableContentPositionTimelineUnits =
        readerPublicationData.availableContentPositionTimelineUnits

    /**
     * Unpacks a PublicationLoadedResponse into the primary constructor; note that syncMediaChannel
     * and ttsChannel are taken here in the opposite order from the primary constructor and are
     * reordered when passed on.
     */
    constructor(
        response: PublicationLoadedResponse,
        readerPublicationChannel: ReaderPublicationBridge,
        ttsChannel: TtsChannel,
        syncMediaChannel: SyncMediaChannel,
        engine: ReadingSystemEngine,
        contentPositionTimelineChannel: ContentPositionTimelineChannel
    ) : this(
        response.publicationId,
        response.resourceAccessId,
        engine,
        response.publicationData,
        readerPublicationChannel,
        syncMediaChannel,
        ttsChannel,
        response.readerPublicationData,
        contentPositionTimelineChannel
    )

    /**
     * Each call builds a new ContentLocationImpl; nothing is cached, so two calls with the same
     * locator give two separate objects.
     */
    override fun getContentLocation(locator: SimpleLocatorData): ContentLocation =
        ContentLocationImpl(locator, publicationChannel, this)

    override suspend fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimelineImpl> {
        return createTtsSyncMediaTimelineSuspend(readerDocuments, configuration, progressCallback)
    }

    override suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData> {
        return loadPublicationNavigation()
    }

    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return loadResourceData(resourceUrl)
    }

    override fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // The callback overloads run the suspend versions in this scope and pass the
        // TelnetroResult to onSuccess or onError.
        launchDataCallback(
            this,
            { createTtsSyncMediaTimelineSuspend(readerDocuments, config, progressCallback) },
            onSuccess,
            onError
        )
    }

    /**
     * The reference ::fetchPublicationNavigation resolves to the parameterless suspend overload,
     * not to this callback overload.
     */
    override fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigationData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) =
        launchDataCallback(this, ::fetchPublicationNavigation, onSuccess, onError)

    override fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (ByteArray) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchDataCallback(this, { fetchResourceData(resourceUrl) }, onSuccess, onError)
    }

    /**
     * The callback forms launch on the main dispatcher, so onSuccess and onError run on the main
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private suspend fun loadPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData> {
        // Any Throwable from the bridge becomes a TelnetroResult.Error, so callers get a result
        // instead of an exception.
        return try {
            val navigation = publicationChannel.fetchPublicationNavigation(publicationId)
            TelnetroResult.Success(navigation)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    /**
     * Protected rather than private, so subclasses can fetch resources through the same error
     * wrapping.
     */
    protected suspend fun loadResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return try {
            val byteArray = publicationChannel.fetchResourceData(publicationId, resourceUrl)
            TelnetroResult.Success(byteArray)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    private suspend fun createTtsSyncMediaTimelineSuspend(
        readerDocuments: List<ReaderDocument>,
        configuration: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimelineImpl> {
        // Every document must belong to this publication.
        val readerDocumentIndexes = mutableListOf<Int>()
        readerDocuments.forEach {
            if (it.readerPublication != this) {
                // This returns on the first foreign document, before nextId runs, so a rejected
                // request uses no id and registers no synthesizer.
                return TelnetroResult.Error(InvalidReaderPublicationException())
            }
            // Spine indexes keep the caller's order; passing documents 2 and 0 sends [2, 0] to the
            // bridge.
            readerDocumentIndexes.add(it.indexInSpine)
        }

        // The same id keys the bridge callback and the returned SyncMediaTimelineImpl, so each
        // timeline request must take a fresh one.
        val requestId = nextId()
        val result: TelnetroResult<ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline> = try {
            // A highlight layer that is null or not an AnnotationLayerImpl gives a null layer id
            // to the bridge.
            val annotationLayer = configuration.highlightLayer as? AnnotationLayerImpl
            // Registration comes first because the bridge request needs the synthesizer id it
            // returns.
            val ttsSynthesizerId = ttsChannel.registerSynthesizer(configuration.ttsSynthesizer)
            val response = publicationChannel.createTtsSyncMediaTimeline(
                requestId,
                publicationId,
                readerDocumentIndexes,
                annotationLayer?.id,
                ttsSynthesizerId,
                configuration.rendererOptions,
                configuration.contentTransformOptions,
                progressCallback
            )
            // The synthesizer is initialized only after the bridge has answered; if any earlier
            // step throws, init is never called.
            configuration.ttsSynthesizer.init(
                TtsCallbackAdapter(ttsSynthesizerId, ttsChannel)
            )
            TelnetroResult.Success<ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline>(response)
        } catch(throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
        // This sits outside the try block, so the callback for requestId is removed on both
        // success and error.
        publicationChannel.removeCallback(requestId)
        return when (result) {
            is TelnetroResult.Success ->
                TelnetroResult.Success(
                    SyncMediaTimelineImpl(
                        requestId,
                        result.data.syncMediaTimelineData,
                        syncMediaChannel
                    )
                )
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    // Returns the current counter value, then advances it.
    fun nextId(): Int {
        // Postfix ++ yields the old value; if the counter holds 5, this returns 5 and leaves 6.
        return IdCounter.value++
    }
}
