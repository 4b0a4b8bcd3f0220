/*
 * Exposes an EPUB publication whose work is done across a message channel. Each callback-style
 * method hands its suspend counterpart and the two callbacks to launchDataCallback. The suspend
 * methods send requests through publicationChannel and turn failures into TelnetroResult.Error
 * instead of throwing. A successful timeline reply is wrapped in an object that keeps the same id
 * obtained from nextId, so later timeline calls and destroySyncMediaTimeline can address it.
 * Resource bytes come from the optional resourceProvider when one is set, otherwise from
 * loadResourceData.
 */
package app.reader

import android.net.Uri
import app.archive.launchDataCallback
import app.channel.ContentPositionTimelineChannel
import app.channel.ReaderPublicationBridge
import app.channel.SyncMediaChannel
import app.channel.TtsChannel
import app.epub.json.EpubPublicationData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ResourceProvider
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EpubReaderPublicationImpl(
    response: PublicationLoadedResponse,
    options: EpubReaderPublicationOptions,
    encryptionMethods: List<EncryptionMethod> = emptyList(),
    readerPublicationChannel: ReaderPublicationBridge,
    engine: ReadingSystemEngine,
    syncMediaChannel: SyncMediaChannel,
    ttsChannel: TtsChannel,
    contentPositionTimelineChannel: ContentPositionTimelineChannel,
    override val resourceProvider: ResourceProvider? = null,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ReaderPublicationImpl(
    response = response,
    readerPublicationChannel = readerPublicationChannel,
    ttsChannel = ttsChannel,
    syncMediaChannel = syncMediaChannel,
    engine = engine,
    contentPositionTimelineChannel = contentPositionTimelineChannel,
), EpubReaderPublication {
    /**
     * Built once from the constructor list; if two methods share a name, associateBy keeps the
     * last one.
     */
    internal val encryptionMethodsByName = encryptionMethods.associateBy { it.name }
    /**
     * Null when the loaded data is not EpubPublicationData or when it carries no cover URL.
     */
    override val coverImageUrl: String? = (response.publicationData as? EpubPublicationData)?.coverImageUrl
    /**
     * An unchecked `as` cast, so a source publication with other metadata throws
     * ClassCastException while the object is being constructed.
     */
    override val sourcePublicationMetadata = sourcePublication.metadata as EpubPublicationMetadata

    /**
     * The constructor value is stored directly without running this setter, so no SetEpubOptions
     * notification goes out at construction.
     */
    override var options: EpubReaderPublicationOptions = options
        set(value) {
            // Callers cannot change defaultLocatorUrl through options: a differing value is
            // replaced by a copy holding the current defaultLocatorUrl, and every other field is
            // kept as given.
            val newOptions = if (value.defaultLocatorUrl != defaultLocatorUrl) {
                value.copy(defaultLocatorUrl = defaultLocatorUrl)
            } else {
                value
            }
            // Stored before the notification is sent, so the getter already returns the new
            // options; a notification goes out on every assignment, even an unchanged one.
            field = newOptions

            publicationChannel.send(
                ReaderPublicationOutgoingNotification.SetEpubOptions(
                    publicationId,
                    newOptions,
                ),
            )
        }

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        onSuccess: (ContentPositionTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Progress) -> Unit,
    ) {
        // The overload without a configuration further down reaches this method with a default
        // MediaOverlaySyncMediaTimelineConfiguration.
        launchDataCallback(
            { createContentPositionTimeline(readerDocuments, options, progressCallback) },
            onSuccess,
            onError,
        )
    }

    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Progress) -> Unit,
    ) {
        launchDataCallback(
            { createMediaOverlaySyncMediaTimeline(readerDocuments, config, progressCallback) },
            onSuccess,
            onError,
        )
    }

    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Progress) -> Unit,
    ) {
        createMediaOverlaySyncMediaTimeline(
            readerDocuments,
            MediaOverlaySyncMediaTimelineConfiguration(),
            onSuccess,
            onError,
            progressCallback,
        )
    }

    override fun fetchContentLocationFromHref(
        href: String,
        baseHref: String?,
        onSuccess: (ContentLocation?) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        launchDataCallback({ fetchContentLocationFromHref(href, baseHref) }, onSuccess, onError)
    }

    override fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (ByteArray) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        launchDataCallback(
            { fetchResourceData(resourceUrl) },
            onSuccess,
            onError,
        )
    }

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        progressCallback: (Progress) -> Unit,
    ): TelnetroResult<ContentPositionTimeline> {
        // This id serves both as the callback id for progress reports and as the resulting
        // timeline's id.
        val timelineId = nextId()

        val result = try {
            // Unlike the media overlay path, documents are not checked to belong to this
            // publication; only their spine indices are sent.
            val spineIndices = readerDocuments.map { it.indexInSpine }

            val data = publicationChannel.createContentPositionTimeline(
                callbackId = timelineId,
                publicationId = publicationId,
                readerDocumentIndexes = spineIndices,
                options = options,
                callback = progressCallback,
            )
            TelnetroResult.Success(data)
        } catch (error: Throwable) {
            TelnetroResult.Error(error.toTelnetroException())
        }
        // Runs after the try/catch, so the progress callback registered under timelineId is
        // dropped on success and on failure alike.
        publicationChannel.removeCallback(timelineId)

        return when (result) {
            is TelnetroResult.Success -> {
                // Length, serialized data and unit come from the channel reply, and the caller's
                // documents are kept alongside them.
                val timeline = ContentPositionTimelineImpl(
                    timelineId,
                    result.data.timelineLength,
                    readerDocuments,
                    result.data.serializedData,
                    result.data.unit,
                    contentPositionTimelineChannel,
                )
                TelnetroResult.Success(timeline)
            }

            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        configuration: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: (Progress) -> Unit,
    ): TelnetroResult<SyncMediaTimelineImpl> {
        // Because map is inline, the `return` below leaves the whole function on the first
        // document from another publication, before any id is taken or any request is sent.
        val readerDocumentIndex = readerDocuments.map { readerDocument ->
            if (readerDocument.readerPublication != this) {
                return TelnetroResult.Error(InvalidReaderPublicationException())
            }

            readerDocument.indexInSpine
        }

        // Taken only after validation; it is reused as the callback id and as the id of the
        // SyncMediaTimelineImpl.
        val timelineId = nextId()
        val result = try {
            val data = publicationChannel.createMediaOverlaySyncMediaTimeline(
                callbackId = timelineId,
                publicationId = publicationId,
                readerDocumentIndexes = readerDocumentIndex,
                configuration = configuration,
                callback = progressCallback,
            )

            TelnetroResult.Success(data)
        } catch (error: Throwable) {
            TelnetroResult.Error(error.toTelnetroException())
        }

        // Placed outside the try/catch so progress reporting is unregistered whatever the outcome.
        publicationChannel.removeCallback(timelineId)

        return when (result) {
            is TelnetroResult.Success -> {
                TelnetroResult.Success(
                    SyncMediaTimelineImpl(
                        timelineId = timelineId,
                        timelineData = result.data.syncMediaTimelineData,
                        syncMediaChannel = syncMediaChannel,
                    ),
                )
            }

            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    /**
     * Same as the configured overload, using a default MediaOverlaySyncMediaTimelineConfiguration.
     */
    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (Progress) -> Unit,
    ): TelnetroResult<SyncMediaTimelineImpl> = createMediaOverlaySyncMediaTimeline(
        readerDocuments = readerDocuments,
        configuration = MediaOverlaySyncMediaTimelineConfiguration(),
        progressCallback = progressCallback,
    )

    override suspend fun fetchContentLocationFromHref(href: String, baseHref: String?): TelnetroResult<ContentLocation?> {
        val result = try {
            // Any exception from the channel becomes TelnetroResult.Error.
            val locator = publicationChannel.fetchLocatorFromHref(publicationId, href, baseHref)

            TelnetroResult.Success(locator)
        } catch (error: Throwable) {
            TelnetroResult.Error(error.toTelnetroException())
        }

        // On success, the reply's result is wrapped in a ContentLocationImpl that keeps the
        // channel and this publication.
        return when (result) {
            is TelnetroResult.Success ->
                TelnetroResult.Success(ContentLocationImpl(result.data.result, publicationChannel, this))

            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        // The `return` inside let leaves the function, so loadResourceData runs only when no
        // provider is set.
        resourceProvider?.let { provider ->
            return try {
                val parsedUri = Uri.parse(resourceUrl)
                // Skip the first two path segments to get the path inside the publication
                val relativePath = parsedUri.pathSegments.drop(2).joinToString(separator = "/")

                TelnetroResult.Success(
                    withContext(ioDispatcher) {
                        // The provider read runs on ioDispatcher, which defaults to Dispatchers.IO
                        // and can be replaced through the constructor.
                        provider.fetch(relativePath).asBytes()
                    },
                )
            } catch (error: Exception) {
                // Only Exception is caught here, whereas the channel calls above catch Throwable.
                TelnetroResult.Error(error.toTelnetroException())
            }
        }

        return loadResourceData(resourceUrl)
    }

    override fun destroySyncMediaTimeline(timeline: SyncMediaTimeline) {
        // Only timelines built by this class carry the timelineId the notification needs, so any
        // other SyncMediaTimeline implementation is rejected with an exception.
        if (timeline !is SyncMediaTimelineImpl) {
            throw IllegalArgumentException("This timeline was not created using the ReadingSystem")
        }

        // The destroy request is only sent by id; the timeline object itself is not changed here.
        publicationChannel.send(
            ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline(timeline.timelineId),
        )
    }
}
