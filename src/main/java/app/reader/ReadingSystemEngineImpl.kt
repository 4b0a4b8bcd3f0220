/*
 * Loads EPUB and PDF publications and manages sync media players and license event listeners for a
 * reading engine that talks to the other side through message channels. At construction it becomes
 * the interactor of several channels from the registry, so requests coming back over those
 * channels are answered from the shared DataSourceRegistry. Each load registers a data source or
 * resource provider there, sends a load request on the engine channel, wraps the response in a
 * publication object and registers that as well. Each callback-style overload runs its suspend
 * counterpart or its own body on this class's coroutine scope. Unloading reverses those
 * registrations, and the shared LoadTimer start time feeds an optional diagnostics log.
 */
package app.reader

import android.util.Log
import app.archive.EncryptedResourceProvider
import app.archive.launchDataCallback
import app.channel.ChannelProvider
import app.channel.ChannelRegistry
import app.channel.RandomAccessDataSourceInteractor
import app.channel.ReaderInteractor
import app.channel.ReaderPublicationBridge
import app.channel.ReaderPublicationInteractor
import app.channel.ReadingSystemEngineChannel
import app.channel.SyncMediaInteractor
import app.encryption.UniqueIdentifierEncryptionMethod
import app.epub.json.EpubPublicationData
import app.reader.SourceId.DataSourceId
import app.reader.SourceId.ResourceProviderId
import app.search.SearchManager
import app.zip.ZipResourceProviderOptions
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.TelnetroResult.Error
import com.telnetro.core.io.TelnetroResult.Success
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The engine serves the channels as data source, reader, publication and sync media interactor,
 * and it keeps no registry of its own beyond the license listener list: publications, players,
 * data sources and resource providers all live in storage.
 */
class ReadingSystemEngineImpl(private val storage: DataSourceRegistry, val readingSystemChannels: ChannelProvider): ReadingSystemEngine, CoroutineScope, RandomAccessDataSourceInteractor, ReaderInteractor, ReaderPublicationInteractor, SyncMediaInteractor {
    /**
     * Declarations from `CoroutineScope`.
     */
    val job = Job()
    /**
     * Loads run on the main dispatcher under this Job, so cancelling job cancels
     * every load still running, and the callbacks run on the main thread (callers set LiveData there).
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Declarations from `ReadingSystemEngine`.
     */
    private val onLicenseEventListeners = ArrayList<OnLicenseEventListener>()
    /**
     * toList copies the registry's values, so the returned list does not change when publications
     * are loaded or unloaded afterwards.
     */
    override val readerPublications: List<ReaderPublication>
        get() = storage.publications.values.toList()
    /**
     * Assigned in init to a ReaderViewImpl that holds the view and annotation layer channels and a
     * reference back to this engine.
     */
    override val readerView: ReaderView
    /**
     * Assigned in init to the SearchManager that also becomes the search channel's interactor.
     */
    override val readerDocumentSearch: ReaderDocumentSearch
    /**
     * Like readerPublications, this is a copy taken on each read, not a live view of storage.
     */
    override val syncMediaPlayers: List<SyncMediaPlayer>
        get() = storage.syncMediaPlayers.values.toList()
    private val readerPublicationChannel: ReaderPublicationBridge
    private val loaderChannel: ReadingSystemEngineChannel

    init {
        // The init block casts the provider to ChannelRegistry, so constructing the engine with
        // any other ChannelProvider fails with a ClassCastException.
        val registry = readingSystemChannels as ChannelRegistry
        // With this engine as interactor, the data source channel can resolve numeric ids through
        // getDataSource while the other side reads publication bytes.
        registry.randomAccessDataSourceChannel.let {
            it.interactor = this
        }

        registry.readingSystemEngineChannel.let {
            it.interactor = this
        }

        // This channel takes its interactor through setInteractor rather than a property, and it
        // resolves publications by id through getReaderPublication.
        registry.readerPublicationChannel.let {
            it.setInteractor(this)
        }

        // The sync media channel reaches players through getSyncMediaPlayer.
        registry.syncMediaChannel.let {
            it.interactor = this
        }

        // Publications send playback messages on the reader publication channel, and the engine sends load
        // and lifecycle messages on the reading system engine channel.
        this.readerPublicationChannel = registry.readerPublicationChannel
        this.loaderChannel = registry.readingSystemEngineChannel

        // The reader view receives this engine, and unloadPublication later checks the view's
        // readerDocuments so that a publication still being rendered is not unloaded.
        this.readerView = ReaderViewImpl(
                registry.viewChannel,
                registry.annotationLayerChannel, this)

        // The SearchManager, not the engine, becomes the search channel's interactor, so search
        // messages go straight to it.
        val searchManager = SearchManager(registry.searchChannel).also {
            registry.searchChannel.let { searchChannel ->
                searchChannel.interactor = it
            }
        }

        this.readerDocumentSearch = searchManager
    }

    /**
     * Hands this scope, the suspend overload, the success callback and onError to
     * launchDataCallback.
     */
    override fun createZipResourceProvider(dataSource: RandomAccessDataSource, options: ZipResourceProviderOptions, callback: (ZipResourceProvider) -> Unit, onError: (TelnetroException) -> Unit) {
        launchDataCallback(this, {
            createZipResourceProvider(dataSource, options)
        }, callback, onError)
    }

    /**
     * The data source is registered only so the other side can read the archive through its id
     * while fetching the zip archive information.
     */
    override suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, options: ZipResourceProviderOptions): TelnetroResult<ZipResourceProvider> {
        // Holds -1 until registration returns a real id, and the also block passes whatever value
        // it holds at that point to unregisterDataSource.
        var sourceId = DataSourceId(-1)
        // The try result passes through unregistration and then mapping: Success becomes a
        // ZipResourceProvider on the same data source, with chunkCacheSize taken from options or
        // 16000000 when options leave it null, and Error is rewrapped unchanged.
        return try {
            storage.registerDataSource(dataSource).let { registeredId ->
                sourceId = registeredId
                // The archive size sent with the request comes from dataSource.size, and the
                // options go with it as the zip config.
                val archiveInfo = readingSystemChannels.resourceProviderChannel.fetchZipArchiveInformation(publicationDataSourceId = registeredId.value, publicationSize = dataSource.size, config = options)
                Success(archiveInfo)
            }
        } catch (e: Throwable) {
            // Catching Throwable turns every failure from registration or the channel call into an
            // Error result instead of letting it escape the suspend call.
            Error(e.toTelnetroException())
        }.also {
            // The data source is only registered while the archive information is read
            storage.unregisterDataSource(sourceId)
        }.let { result ->
            when (result) {
                is Success -> Success(ZipResourceProvider(dataSource = dataSource, zipArchiveInformation = result.data, chunkCacheSize = options.chunkCacheSize ?: 16000000))
                is Error -> Error(result.exception)
            }
        }
    }

    /**
     * Same callback wrapper as createZipResourceProvider, here around the suspend loadEpub for a
     * random access data source config.
     */
    override fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig, callback: (ReaderPublication) -> Unit, onError: (TelnetroException) -> Unit) {
        launchDataCallback(this, {
            loadEpub(config)
        }, callback, onError)
    }

    /**
     * Runs the suspend loadPdf on this scope and reports through callback or errorHandler.
     */
    override fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig, callback: (ReaderPublication) -> Unit, errorHandler: (TelnetroException) -> Unit) {
        launchDataCallback(this, {
            loadPdf(config)
        }, callback, errorHandler)
    }

    /**
     * Registers the data source, records the start time, asks the engine channel to load the EPUB,
     * then builds and registers the publication. Only exceptions thrown inside the try are caught
     * and reported through errorCallback. The success callback is called after the try expression,
     * so an exception thrown by callback itself is not caught here.
     */
    override fun loadPublication(config: PublicationLoadConfiguration.Epub, callback: (ReaderPublication) -> Unit, errorCallback: (TelnetroException) -> Unit) {
            // Runs on this scope, so callback and errorCallback are called from a coroutine on
            // the main thread.
            launch {
                // Stays -1 if registerDataSource throws, and in that case the catch block
                // unregisters id -1.
                var dsid = DataSourceId(-1)
                try {
                    storage.registerDataSource(config.publicationDataSource).let { dataSourceId ->
                        dsid = dataSourceId
                        // Store start timestamp
                        LoadTimer.startTimeMillis = Calendar.getInstance().timeInMillis

                        // return@let ends only the let lambda, so the let, and with it the try
                        // expression, yields the new publication.
                        return@let loaderChannel.loadEpubPublication(dataSourceId, config).let { response ->
                            EpubReaderPublicationImpl(
                                    response = response,
                                    options = config.readerPublicationOptions,
                                    encryptionMethods = config.encryptionMethods,
                                    readerPublicationChannel = readerPublicationChannel,
                                    engine = this@ReadingSystemEngineImpl,
                                    syncMediaChannel = readingSystemChannels.syncMediaChannel,
                                    ttsChannel = readingSystemChannels.ttsChannel,
                                    contentPositionTimelineChannel = readingSystemChannels.contentPositionTimelineChannel
                            ).also {
                                // Registering before the callback makes the publication reachable
                                // through getReaderPublication when the channel asks for it by id.
                                storage.registerPublication(it)
                                // Log diagnostics info
                                if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startTimeMillis != 0L) {
                                    // With a start of 1000 and a stop of 1450 the log reads
                                    // "publication loaded in 450ms". A start of 0 means no time
                                    // was recorded, and the log is skipped.
                                    val stopTimeStamp = Calendar.getInstance().timeInMillis
                                    val loadTime = stopTimeStamp - LoadTimer.startTimeMillis

                                    Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                                }

                                // Cleared after each load so a later load logs only if it records
                                // its own start time, and cleared whether diagnostics are on or
                                // off.
                                LoadTimer.startTimeMillis = 0L
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // The error callback runs first and the data source is unregistered after it,
                    // so nothing stays registered for a failed load.
                    errorCallback(e.toTelnetroException()).also {
                        storage.unregisterDataSource(dsid)
                    }
                    // Null makes the safe call below skip the success callback.
                    null
                }?.also {
                    callback(it)
                }
            }
    }

    /**
     * Same sequence as the EPUB overload, but with loadPdfPublication and a
     * PdfReaderPublicationImpl, which takes no encryption methods.
     */
    override fun loadPublication(config: PublicationLoadConfiguration.Pdf, callback: (ReaderPublication) -> Unit, errorCallback: (TelnetroException) -> Unit) {
        launch {
            // Stays -1 until registration succeeds, as in the EPUB overload.
            var dsid = DataSourceId(-1)
            try {
                    storage.registerDataSource(config.publicationDataSource).let { dataSourceId ->
                        dsid = dataSourceId
                        // Store start timestamp
                        LoadTimer.startTimeMillis = Calendar.getInstance().timeInMillis
                        // As above, return@let yields the publication as the value of the try
                        // expression.
                        return@let loaderChannel.loadPdfPublication(dataSourceId, config).let { response ->
                            PdfReaderPublicationImpl(
                                    response = response,
                                    options = config.readerPublicationOptions,
                                    readerPublicationChannel = readerPublicationChannel,
                                    ttsChannel = readingSystemChannels.ttsChannel,
                                    syncMediaChannel = readingSystemChannels.syncMediaChannel,
                                    engine = this@ReadingSystemEngineImpl,
                                    contentPositionTimelineChannel = readingSystemChannels.contentPositionTimelineChannel
                            ).also {
                                storage.registerPublication(it)

                                // Log diagnostics info
                                if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startTimeMillis != 0L) {
                                    val stopTimeStamp = Calendar.getInstance().timeInMillis
                                    val loadTime = stopTimeStamp - LoadTimer.startTimeMillis

                                    Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                                }

                                LoadTimer.startTimeMillis = 0L
                            }
                        }
                    }
                }  catch (e: Throwable) {
                    // Reports first, then unregisters whichever id dsid holds.
                    errorCallback(e.toTelnetroException()).also {
                        storage.unregisterDataSource(dsid)
                    }
                    null
                }?.also {
                    callback(it)
                }
            }
        }

    /**
     * The framework flag picks the path. Without the native resource provider the EPUB is loaded
     * straight from the data source. Otherwise the start time is recorded here, a zip resource
     * provider is built, and the load goes through loadEpubFromResourceProvider with
     * recordStartTime false, so the logged time also covers reading the zip archive.
     */
    override suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<ReaderPublication> {
        return if (!TelnetroReaderFramework.useNativeResourceProvider) {
            loadEpubFromDataSource(config)
        } else {
            // Store start timestamp
            LoadTimer.startTimeMillis = Calendar.getInstance().timeInMillis

            // The package document path is taken from the archive's rootFile, and an Error from
            // the zip step is returned as is, without trying to load.
            when (val result = createZipResourceProvider(dataSource = config.publicationDataSource, options = config.zipResourceProviderOptions)) {
                is Success -> result.data.let { resourceProvider ->
                    loadEpubFromResourceProvider(EpubResourceProviderLoadConfig(resourceProvider = resourceProvider, readerPublicationOptions = config.readerPublicationOptions, readingSessionOptions = config.readingSessionOptions, encryptionMethods = config.encryptionMethods, packageDocumentFilepath = resourceProvider.zipArchiveInformation.rootFile.path), recordStartTime = false)
                }
                is Error -> result
            }
        }
    }

    /**
     * Suspend counterpart of the PDF loadPublication. It sends loadPdf on the engine channel and
     * returns Success with the publication or Error, unregistering the data source on failure.
     */
    override suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): TelnetroResult<ReaderPublication> {
        var dsid = DataSourceId(-1)
        return try {
            storage.registerDataSource(config.publicationDataSource).let { dataSourceId ->
                dsid = dataSourceId
                // Store start timestamp
                LoadTimer.startTimeMillis = Calendar.getInstance().timeInMillis
                // Yields the publication from the let, which the next let wraps in Success.
                return@let loaderChannel.loadPdf(dataSourceId, config).let { response ->
                    PdfReaderPublicationImpl(
                            response = response,
                            options = config.readerPublicationOptions,
                            readerPublicationChannel = readerPublicationChannel,
                            ttsChannel = readingSystemChannels.ttsChannel,
                            syncMediaChannel = readingSystemChannels.syncMediaChannel,
                            engine = this@ReadingSystemEngineImpl,
                            contentPositionTimelineChannel = readingSystemChannels.contentPositionTimelineChannel,
                    ).also {
                        storage.registerPublication(it)

                        // Log diagnostics info
                        if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startTimeMillis != 0L) {
                            val stopTimeStamp = Calendar.getInstance().timeInMillis
                            val loadTime = stopTimeStamp - LoadTimer.startTimeMillis

                            Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                        }

                        LoadTimer.startTimeMillis = 0L
                    }
                }
            }.let {
                Success(it)
            }
        }  catch (e: Throwable) {
            // The Error is built before the data source is unregistered, and the result of also is
            // still that Error.
            Error(e.toTelnetroException()).also {
                storage.unregisterDataSource(dsid)
            }
        }
    }

    /**
     * Passes true so the start time is recorded inside loadEpubFromResourceProvider, because no
     * earlier step recorded it.
     */
    override fun loadEpub(config: EpubResourceProviderLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (TelnetroException) -> Unit) {
        launchDataCallback(this, {
            loadEpubFromResourceProvider(config, true)
        }, onSuccess, onError)
    }

    /**
     * Suspend form of the same load, also recording its own start time.
     */
    override suspend fun loadEpub(config: EpubResourceProviderLoadConfig): TelnetroResult<ReaderPublication> = loadEpubFromResourceProvider(config, true)

    /**
     * Used by loadEpub when the native resource provider is off. It registers the data source,
     * loads through the engine channel and keeps the config's encryption methods on the
     * publication, in contrast to the resource provider path.
     */
    private suspend fun loadEpubFromDataSource(config: EpubRandomAccessDataSourceLoadConfig): TelnetroResult<ReaderPublication> {
        // Holds -1 until registerDataSource returns.
        var dsid = DataSourceId(-1)

        return try {
            storage.registerDataSource(config.publicationDataSource).let { dataSourceId ->
                dsid = dataSourceId
                // Store start timestamp
                LoadTimer.startTimeMillis = Calendar.getInstance().timeInMillis

                // The channel answers with a response that the publication object is built from
                // directly.
                loaderChannel.loadEpub(dataSourceId = dataSourceId, config = config).let { response ->
                    EpubReaderPublicationImpl(
                            response = response,
                            options = config.readerPublicationOptions,
                            readerPublicationChannel = readerPublicationChannel,
                            encryptionMethods = config.encryptionMethods,
                            engine = this,
                            syncMediaChannel = readingSystemChannels.syncMediaChannel,
                            ttsChannel = readingSystemChannels.ttsChannel,
                            contentPositionTimelineChannel = readingSystemChannels.contentPositionTimelineChannel
                    ).also {
                        storage.registerPublication(it)
                        // Log diagnostics info
                        if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startTimeMillis != 0L) {
                            val stopTimeStamp = Calendar.getInstance().timeInMillis
                            val loadTime = stopTimeStamp - LoadTimer.startTimeMillis

                            Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                        }

                        LoadTimer.startTimeMillis = 0L
                    }
                }
            }.let {
                Success(it)
            }
        }  catch (e: Throwable) {
            // On failure the data source registered above is released again.
            Error(e.toTelnetroException()).also {
                storage.unregisterDataSource(dsid)
            }
        }
    }

    /**
     * Internal loading function used to load EpubResourceProviderLoadConfig's. The recordStartTime parameter toggles whether the load start time is recorded here.
     * `loadEpub` records the start time itself before creating the zip resource provider and therefore passes false.
     */
    private suspend fun loadEpubFromResourceProvider(config: EpubResourceProviderLoadConfig, recordStartTime: Boolean): TelnetroResult<ReaderPublication> {
        // Stays -1 if anything throws before an id is taken, and the catch block removes that key.
        var resourceProviderId = ResourceProviderId(-1)
        // The id comes from storage.nextId, read and then incremented under a lock on storage, so
        // concurrent loads get distinct ids. For example, nextId 5 gives this provider 5 and
        // leaves 6. The provider is stored before the channel call so the other side can read
        // package resources through that id.
        return try {
            // Register the resource provider under a new id
            ResourceProviderId(synchronized(storage) { storage.nextId++ }).let { providerId ->
                storage.resourceProviders[providerId] = config.resourceProvider
                // Kept outside the lambda so the catch block knows which registry entry to remove.
                resourceProviderId = providerId

                // Store start timestamp
                if (recordStartTime) {
                    LoadTimer.startTimeMillis = Calendar.getInstance().timeInMillis
                }

                // The encryption methods are copied into a mutable list, so adding the unique
                // identifier method does not change config.encryptionMethods.
                loaderChannel.loadEpubWithResourceProvider(resourceAccessId = providerId, config = config).let { response ->
                    val encryptionMethods = config.encryptionMethods.toMutableList()
                    (response.publicationData as? EpubPublicationData)?.metadata?.uniqueIdentifier?.content?.value?.let {
                        // Added only when the response carries EpubPublicationData whose unique
                        // identifier content value is non-null. Any null along that chain, or
                        // other publication data, skips it.
                        encryptionMethods.add(UniqueIdentifierEncryptionMethod(it))
                    }

                    // If any encryption methods apply, wrap the resourceProvider in a decrypting resource provider
                    if (encryptionMethods.isNotEmpty()) EncryptedResourceProvider(xmlEncryptionEntries = response.encryptionEntries, encryptionMethods = encryptionMethods, backingResourceProvider = config.resourceProvider, packageIndex = providerId.value).also { encryptedResourceProvider ->
                        storage.resourceProviders[providerId] = encryptedResourceProvider
                    }

                    // When any method applies, the registry entry for providerId is replaced by
                    // the EncryptedResourceProvider, so later reads through that id are decrypted.
                    // The publication itself gets the unwrapped config.resourceProvider and an
                    // empty method list.
                    EpubReaderPublicationImpl(
                            response = response,
                            options = config.readerPublicationOptions,
                            readerPublicationChannel = readerPublicationChannel,
                            encryptionMethods = listOf(),
                            engine = this,
                            syncMediaChannel = readingSystemChannels.syncMediaChannel,
                            ttsChannel = readingSystemChannels.ttsChannel,
                            contentPositionTimelineChannel = readingSystemChannels.contentPositionTimelineChannel,
                            resourceProvider = config.resourceProvider
                    ).also {
                        // Registered only after the provider entry is final, so lookups by id see
                        // the wrapped provider.
                        storage.registerPublication(it)
                        // Log diagnostics info
                        if (TelnetroReaderFramework.diagnosticsEnabled && LoadTimer.startTimeMillis != 0L) {
                            val stopTimeStamp = Calendar.getInstance().timeInMillis
                            val loadTime = stopTimeStamp - LoadTimer.startTimeMillis

                            Log.d("TelnetroDiagnostics", "publication loaded in ${loadTime}ms")
                        }

                        LoadTimer.startTimeMillis = 0L
                    }
                }
            }.let {
                // Reached only when every step above succeeded.
                Success(it)
            }
       } catch (e: Throwable) {
            // Removes the entry under resourceProviderId, which at that point holds either the
            // original or the wrapped provider.
            Error(e.toTelnetroException()).also {
                storage.resourceProviders.remove(resourceProviderId)
            }
        }
    }

    /**
     * The list is an ArrayList, so adding the same listener twice makes it receive each event
     * twice.
     */
    override fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        onLicenseEventListeners.add(listener)
    }

    /**
     * Removes one occurrence, and does nothing if the listener was never added.
     */
    override fun removeOnLicenseEventListener(listener: OnLicenseEventListener) {
        onLicenseEventListeners.remove(listener)
    }

    /**
     * Dispatches the event to each listener in the order they were added, calling the method that
     * matches the event type. Any other type is ignored.
     */
    override fun onLicenseEngineEvent(licenseEngineEventData: LicenseEngineEventData) {
        when (licenseEngineEventData.type) {
            EngineEventDataType.LICENSE_READING_SESSION_BLOCKED -> onLicenseEventListeners.forEach {
                it.onLicenseReadingSessionBlocked(licenseEngineEventData)
            }
            EngineEventDataType.LICENSE_READING_SESSION_CONTINUED -> onLicenseEventListeners.forEach {
                it.onLicenseReadingSessionContinued(licenseEngineEventData)
            }
            EngineEventDataType.LICENSE_READING_SESSION_OFFLINE -> onLicenseEventListeners.forEach {
                it.onLicenseReadingSessionOffline(licenseEngineEventData)
            }
            EngineEventDataType.LICENSE_READING_SESSION_PENDING -> onLicenseEventListeners.forEach {
                it.onLicenseReadingSessionPending(licenseEngineEventData)
            }
            EngineEventDataType.LICENSE_READING_SESSION_STARTED -> onLicenseEventListeners.forEach {
                it.onLicenseReadingSessionStarted(licenseEngineEventData)
            }
            else -> {}
        }
    }

    /**
     * The channel passes a raw int, which is wrapped in DataSourceId before the storage lookup.
     */
    override fun getDataSource(id: Int): RandomAccessDataSource? {
        return storage.dataSources.run {
            this[DataSourceId(id)]
        }
    }

    /**
     * Accepts only ReaderTimeline instances and throws IllegalArgumentException for any other
     * timeline. The other side is told to create the player with the player's options, id and
     * timeline id before the player is stored, and after storing it getSyncMediaPlayer can find it
     * by id.
     */
    override fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions): SyncMediaPlayer {
        if (!(timeline is ReaderTimeline)) throw IllegalArgumentException("Timeline instance was not created by this ReadingSystem")

        val player = DefaultSyncMediaPlayer(timeline, options, readingSystemChannels.syncMediaChannel)
        loaderChannel.send(ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer(playerOptions =  player.options, playerId = player.playerId, timelineId = player.timeline.timelineId))
        storage.syncMediaPlayers[player.playerId] = player
        return player
    }

    /**
     * Interactor callbacks.
     */
    override fun getReaderPublication(id: Int): ReaderPublicationImpl? {
        // Looks the publication up by its raw int id in the registry map.
        return storage.publications.run {
            this[id]
        }
    }

    override fun getSyncMediaPlayer(id: Int): DefaultSyncMediaPlayer? {
        // The nullable cast lets a missing id come back as null. A stored player of another class
        // would fail the cast.
        return storage.syncMediaPlayers[id] as DefaultSyncMediaPlayer?
    }

    /**
     * Only a DefaultSyncMediaPlayer is accepted. It is flagged as destroyed and dropped from
     * storage before the other side is told to destroy it. Any other player throws
     * IllegalArgumentException.
     */
    override fun destroySyncMediaPlayer(player: SyncMediaPlayer) {
        if (player is DefaultSyncMediaPlayer) {
            player.destroyed = true
            storage.syncMediaPlayers.remove(player.playerId)
            loaderChannel.send(ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer(mediaPlayerId = player.playerId))
        }
        else {
            throw IllegalArgumentException("Player was not created by this ReadingSystem")
        }
    }

    /**
     * Throws IllegalArgumentException unless the publication is a ReaderPublicationImpl owned by
     * this engine. A publication no longer in storage is left alone without error, so a second
     * unload of the same publication does nothing.
     */
    override fun unloadPublication(readerPublication: ReaderPublication) {
        if (readerPublication is ReaderPublicationImpl && readerPublication.engine == this) {
            // If the reader publication has been added to storage unregister it
            if(storage.publications.containsValue(readerPublication)) {
                // Ensure the publication is not inside any reader view
                val publicationIsVisibleInReaderView = readerView.readerDocuments.any {
                    // Compares each reader document's publication with this one, and one match is
                    // enough to refuse the unload.
                    it.readerPublication == readerPublication
                }

                if (publicationIsVisibleInReaderView) {
                    // Thrown before anything is unregistered, so a refused unload leaves the
                    // registry unchanged.
                    throw IllegalStateException("That reader publication is currently being rendered inside this engine readerView")
                }

                // Unregister the data source or resource provider
                when (val resourceAccessId = readerPublication.resourceAccessId) {
                    is DataSourceId -> {
                        // A publication loaded from a data source releases its data source id.
                        storage.unregisterDataSource(resourceAccessId)
                    }
                    is ResourceProviderId -> {
                        // A publication loaded from a resource provider releases its provider
                        // entry, including the EncryptedResourceProvider wrapper if one was
                        // stored.
                        storage.resourceProviders.remove(resourceAccessId)
                    }
                }

                // Unregister the reader publication
                storage.publications.remove(readerPublication.publicationId)
                // The other side is told to unload only after the local registrations are gone.
                loaderChannel.send(ReadingSystemEngineOutgoingNotification.UnloadPublication(readerPublicationId = readerPublication.publicationId))
            }
        } else {
            throw IllegalArgumentException("Reader publication was not created by this instance of ReadingSystemEngine!")
        }
    }
}
