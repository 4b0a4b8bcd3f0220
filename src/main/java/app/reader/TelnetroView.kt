/*
 * Hosts a WebView that runs the reading system's web page, and carries messages between that page
 * and native code as JSON envelopes. The page is loaded from a local domain. An asset loader
 * serves app assets and registered data sources there, and the same storage registry feeds the
 * engine. Messages from the page arrive through a JavaScript interface, are posted to the UI
 * thread, and handleEnvelope routes them by type. Readiness flushes the outgoing queue, requests
 * start coroutines, notifications reach channel listeners and responses complete pending calls.
 * Messages to the page pass through handleOutgoingMessage and dispatchToWebView, which call a
 * global page function. Construction builds the WebView, checks permissions and loads the page,
 * and destroyInternal tears these down in a fixed order.
 */
package app.reader

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewAssetLoader
import app.channel.ChannelRegistry
import app.webresource.ChunkAssetResolver
import app.webresource.DestroyAction
import app.webresource.FlushQueueAction
import app.webresource.MessageBridge
import app.webresource.ReaderWebViewClient
import app.webresource.ReadingSystemBridge
import app.webresource.RequestHandlingCoroutine
import app.webresource.ResourceInterceptor
import serialization.JsonSupport
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.TelnetroWebChromeClient
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationType
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Abstract host view that acts as its own coroutine scope, so non-main-thread outgoing messages
 * can be relaunched on the main dispatcher.
 */
abstract class TelnetroView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope {

    /**
     * One channel registry is shared by the bridge and by the engine created at the bottom of the
     * class, so listeners registered through the engine are the ones handleEnvelope reaches.
     */
    private val readingSystemChannels: ChannelRegistry = ChannelRegistry()

    /**
     * Shared by the resource interceptor, the /datasource/ path handler and the engine. Its three
     * collections are cleared in destroyInternal.
     */
    private val storage: DataSourceRegistry = DataSourceRegistry()

    /**
     * Every outgoing message from the bridge goes through handleOutgoingMessage. The channels
     * exposed here are the lookup targets for incoming notifications and responses.
     */
    private val bridge: ReadingSystemBridge = ReadingSystemBridge(readingSystemChannels) { handleOutgoingMessage(it) }

    /**
     * Kotlin runs property initializers in declaration order, so storage must stay declared above
     * this line, because both the asset loader and the interceptor capture it here.
     */
    private val webViewClient: ReaderWebViewClient = ReaderWebViewClient(createAssetLoader(), ResourceInterceptor(storage))

    /**
     * Kept as a var so setWebChromeClientInternal can swap it while keeping this field and the
     * WebView in step.
     */
    private var webChromeClient: TelnetroWebChromeClient = TelnetroWebChromeClient()

    /**
     * Becomes null in destroyInternal. Every later access uses a safe call, so calls made after
     * teardown do nothing.
     */
    private var telnetroWebView: TelnetroWebView? = null

    /**
     * This block runs after the initializers above it but before readingSystemEngineInternal,
     * which is declared further down.
     */
    init {
        // The WebView is added as a child before the permission check, so the child exists even
        // when construction throws.
        TelnetroWebView(context).also {
            telnetroWebView = it
            addView(it)
        }
        // Construction fails with a TelnetroException when INTERNET is not granted, because the
        // license cannot be verified without it.
        checkInternetPermission()
        // Only reached once the permission check passes, so no clients, interface or page are set
        // up without INTERNET.
        setupWebView()
    }

    /**
     * Yields a color only when the background is a plain ColorDrawable. Any other drawable, or no
     * background, gives null.
     */
    private val backgroundColor: Int?
        get() = (background as? ColorDrawable)?.color

    /**
     * The error is logged only when the configured log level's ordinal is no greater than ERROR's,
     * so the enum's declaration order decides verbosity. The throw happens regardless of the
     * level.
     */
    private fun checkInternetPermission() {
        val okToProceed = ContextCompat.checkSelfPermission(context, android.Manifest.permission.INTERNET)
        if (okToProceed != PackageManager.PERMISSION_GRANTED) {
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", "Cannot verify Telnetro license. Please add the android.permission.INTERNET permission in your manifest file.")
            }
            throw TelnetroException("Cannot verify Telnetro license. Please add the android.permission.INTERNET permission in your manifest file.")
        }
    }

    private fun createAssetLoader(): WebViewAssetLoader {
        // Requests to TELNETRO_REQUEST_DOMAIN are served locally. Paths under /assets/ come from
        // the app's assets, and paths under /datasource/ come from the registered data sources in
        // storage.
        return WebViewAssetLoader.Builder()
                .setDomain(TELNETRO_REQUEST_DOMAIN)
                .addPathHandler(ASSET_PATH_SCHEME, WebViewAssetLoader.AssetsPathHandler(context))
                .addPathHandler(DATASOURCE_PATH_SCHEME, ChunkAssetResolver(storage))
                .build()
    }

    /**
     * Re-applying the view's own background color goes through the overridden setBackgroundColor,
     * which forwards it to the WebView, so a color set in XML also shows behind the page.
     */
    private fun setupWebView() {
        backgroundColor?.let {
            setBackgroundColor(it)
        }
        webViewInternal?.apply {
            webChromeClient = this@TelnetroView.webChromeClient
            webViewClient = this@TelnetroView.webViewClient
            // Android calls JavaScript interface methods on a background thread, so each envelope
            // is posted to the WebView's UI thread before handleEnvelope touches views, listeners
            // or pending responses.
            addJavascriptInterface(MessageBridge { envelope ->
                webViewInternal?.post {
                    handleEnvelope(envelope)
                }
            }, JAVASCRIPT_INTERFACE_NAME)
        }
        // The page is loaded last, because an object added with addJavascriptInterface only
        // becomes visible to the page on the next load.
        loadIndexPage()
    }

    private fun loadIndexPage() {
        webViewInternal?.loadUrl(INDEX_URL)
    }

    /**
     * On the main thread the envelope is sent at once. From any other thread an error is logged
     * and the send is relaunched on Dispatchers.Main, so it runs after the main thread's current
     * work rather than immediately.
     */
    private fun handleOutgoingMessage(message: NativeBridgeEnvelope) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dispatchToWebView(message)
        } else {
            val text = "TelnetroReaderFramework is not called on the main thread! Message type: ${message.data.type}"
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", text)
            }
            launch {
                dispatchToWebView(message)
            }
        }
    }

    /**
     * When debugging is on, only the envelope's data is logged, as its own object. The full
     * envelope is then serialized separately for the page.
     */
    internal fun dispatchToWebView(envelope: NativeBridgeEnvelope) {
        if (TelnetroReaderFramework.debugEnabled) {
            val sw = java.io.StringWriter()
            val generator = JsonSupport.factory.createGenerator(sw)
            generator.writeStartObject()
            envelope.data.serialize(generator)
            generator.close()
            val payload = sw.toString()
            Log.d("TelnetroWebViewConsole", payload)
        }
        val sw = java.io.StringWriter()
        val generator = JsonSupport.factory.createGenerator(sw)
        // writeStartObject opens the object that serialize fills, and close flushes the generator
        // into the StringWriter before the text is read.
        generator.writeStartObject()
        envelope.serialize(generator)
        generator.close()
        val msg = sw.toString()
        // The JSON is spliced in as the argument of a call to the page's global handler, so it
        // must be a valid object literal. The script result is ignored because no callback is
        // given.
        webViewInternal?.evaluateJavascript("__telnetroHandleIncomingMessage($msg)", null)
    }

    /**
     * Always runs on the UI thread because of the post in setupWebView, so listeners and bridge
     * state are reached from one thread.
     */
    private fun handleEnvelope(envelope: NativeBridgeEnvelope) {
        if (TelnetroReaderFramework.debugEnabled) {
            val sw = java.io.StringWriter()
            val generator = JsonSupport.factory.createGenerator(sw)
            generator.writeStartObject()
            envelope.data.serialize(generator)
            generator.close()
            val payload = sw.toString()
            Log.d("TelnetroWebViewConsole", payload)
        }
        when (envelope.type) {
            NativeEnvelopeType.BRIDGE_READY -> {
                // Sent by the page once it can receive messages. Posting a FlushQueueAction
                // delivers outgoing messages the bridge held until then.
                bridge.post(FlushQueueAction(bridge))
            }
            NativeEnvelopeType.REQUEST -> {
                val incomingRequest = envelope.data
                val id = envelope.id
                // The envelope id travels with the request, so the coroutine's eventual reply can
                // be matched by the page.
                bridge.launch(block = RequestHandlingCoroutine(incomingRequest, bridge, id))
            }
            // Routing is by notification subtype. Each lookup of a listener, layer, player or
            // synthesizer is null-safe, so a notification with no registered target is silently
            // dropped.
            NativeEnvelopeType.NOTIFICATION -> when (val incomingNotification = envelope.data) {
                is ConsoleNotification -> {
                    val message = incomingNotification.message
                    when (incomingNotification.logType) {
                        // The page's console output is mapped onto Android log levels. Each level
                        // is logged only when the configured level's ordinal is at or below it,
                        // and ERROR and ONERROR share one branch.
                        ConsoleNotificationLogType.ERROR, ConsoleNotificationLogType.ONERROR -> if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                            Log.e("TelnetroWebViewConsole", message)
                        }
                        ConsoleNotificationLogType.WARN -> if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.WARNING.ordinal) {
                            Log.w("TelnetroWebViewConsole", message)
                        }
                        ConsoleNotificationLogType.INFO, ConsoleNotificationLogType.LOG -> if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.INFO.ordinal) {
                            Log.i("TelnetroWebViewConsole", message)
                        }
                        ConsoleNotificationLogType.DEBUG -> if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.DEBUG.ordinal) {
                            Log.d("TelnetroWebViewConsole", message)
                        }
                    }
                }
                is ViewIncomingNotification -> {
                    val channel = bridge.viewChannel
                    when (incomingNotification) {
                        is ViewIncomingNotification.ModelStateDataChanged -> {
                            val viewModelsData = incomingNotification.viewData
                            // The full view state is always pushed first. Then, in a fixed order,
                            // only the callbacks whose changed flag is set fire, so listeners can
                            // read the new state inside them.
                            channel.viewEventListener?.updateViewState(viewModelsData)
                            // The renderer id arrives as a number and is narrowed with toInt. A
                            // missing id skips the callback.
                            incomingNotification.activeRendererId?.toInt()?.let {
                                channel.viewEventListener?.onActiveRendererIdSet(it)
                            }
                            if (incomingNotification.readingPositionChanged) {
                                // A changed reading position is reported only if the new state
                                // actually carries one, so a null position produces no callback.
                                viewModelsData.readingPosition?.let { pos ->
                                    channel.viewEventListener?.onReadingPositionChanged(pos)
                                }
                            }
                            if (incomingNotification.activeTransformChanged) {
                                channel.viewEventListener?.onActiveTransformChanged(viewModelsData.activeTransform)
                            }
                            if (incomingNotification.visiblePagesChanged) {
                                channel.viewEventListener?.onVisiblePagesChanged(viewModelsData.visiblePages)
                            }
                            if (incomingNotification.visibleRangeChanged) {
                                channel.viewEventListener?.onVisibleRangeChanged(viewModelsData.visibleRange)
                            }
                        }
                        is ViewIncomingNotification.MouseEngineEvent -> channel.viewEventListener?.onMouseEvent(incomingNotification.mouseEngineEvent)
                        is ViewIncomingNotification.PointerEngineEvent -> channel.viewEventListener?.onPointerEvent(incomingNotification.pointerEngineEvent)
                        is ViewIncomingNotification.PageProgressionTimelineRecalculated -> channel.viewEventListener?.onPageProgressionTimelineRecalculated(incomingNotification.pageProgressionTimeline)
                        is ViewIncomingNotification.PageProgressionTimelineRecalculating -> channel.viewEventListener?.onPageProgressionTimelineRecalculating(incomingNotification.progress)
                        is ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged -> channel.viewEventListener?.onPageProgressionVisibleRangeChanged(incomingNotification.visibleRange)
                        is ViewIncomingNotification.SelectionChanged -> channel.viewEventListener?.onSelectionChanged(incomingNotification.selectionChangedEvent)
                        is ViewIncomingNotification.NavigationIntent -> channel.viewEventListener?.onNavigationIntent(incomingNotification.navigationIntentEvent)
                        is ViewIncomingNotification.NavigationEndedEngineEvent -> channel.viewEventListener?.onNavigationEnded(incomingNotification.navigationEndedEvent)
                        is ViewIncomingNotification.NavigationStartedEngineEvent -> channel.viewEventListener?.onNavigationStarted(incomingNotification.navigationStartedEvent)
                        is ViewIncomingNotification.ActiveGestureTypeChanged -> channel.viewEventListener?.onActiveGestureTypeChangedEvent(incomingNotification.event)
                        is ViewIncomingNotification.KeyboardEngineEvent -> channel.viewEventListener?.onKeyboardEvent(incomingNotification.event)
                        is ViewIncomingNotification.RendererScrollEndedEvent -> channel.viewEventListener?.onRendererScrollEvent(incomingNotification.event)
                        is ViewIncomingNotification.RendererScrollEvent -> channel.viewEventListener?.onRendererScrollNotification(incomingNotification.eventType)
                        is ViewIncomingNotification.MediaElementEvent -> channel.viewEventListener?.onMediaElementEvent(incomingNotification.event)
                        is ViewIncomingNotification.SwipeNavigationGestureProgress -> channel.viewEventListener?.onSwipeNavigationGestureProgress(incomingNotification.event)
                    }
                }
                is AnnotationLayerIncomingNotification -> {
                    // Annotation events are routed to the layer registered under layerId. An
                    // unknown id drops the event.
                    val channel = bridge.annotationLayerChannel
                    when (incomingNotification) {
                        is AnnotationLayerIncomingNotification.ViewAnnotationClickEvent ->
                            channel.annotationLayersById[incomingNotification.layerId]?.onViewAnnotationClick(
                                incomingNotification.viewAnnotationId,
                                incomingNotification.clickEvent
                            )
                        is AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent ->
                            channel.annotationLayersById[incomingNotification.layerId]?.onViewAnnotationContextMenu(
                                incomingNotification.viewAnnotationId,
                                incomingNotification.contextMenuEvent
                            )
                        is AnnotationLayerIncomingNotification.ViewAnnotationInView ->
                            channel.annotationLayersById[incomingNotification.layerId]?.onViewAnnotationInView(
                                incomingNotification.viewAnnotationId,
                                incomingNotification.inView
                            )
                    }
                }
                is ReadingSystemEngineIncomingNotification -> {
                    // License events go to the engine channel's interactor, if one is set.
                    val channel = bridge.readingSystemEngineChannel
                    when (incomingNotification) {
                        is ReadingSystemEngineIncomingNotification.LicenseEvent -> channel.interactor?.onLicenseEngineEvent(incomingNotification.licenseEvent)
                    }
                }
                is SyncMediaIncomingNotification -> {
                    val channel = bridge.syncMediaChannel
                    when (incomingNotification) {
                        is SyncMediaIncomingNotification.PausedEvent -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            val notificationSequence = incomingNotification.pausedStateCounter
                            // Stale pause notices are ignored. With the player's sequence at 5, a
                            // counter of 4 is dropped, while 5 or 6 pauses a playing player and
                            // fires onPaused. A player already paused gets no second callback.
                            if (item.notificationSequence <= notificationSequence && !item.paused) {
                                item.paused = true
                                item.playerEventListeners.forEach { it.onPaused() }
                            }
                        }
                        is SyncMediaIncomingNotification.PlayEvent -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            val notificationSequence = incomingNotification.pausedStateCounter
                            // Mirrors the pause rule: a counter at or above the player's sequence
                            // resumes a paused player and fires onPlay once.
                            if (item.notificationSequence <= notificationSequence && item.paused) {
                                item.paused = false
                                item.playerEventListeners.forEach { it.onPlay() }
                            }
                        }
                        is SyncMediaIncomingNotification.Ready -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            item.ready = true
                            item.playerEventListeners.forEach { it.onReady() }
                        }
                        is SyncMediaIncomingNotification.Waiting -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { event ->
                                item.ready = false
                                // The two wait reasons are stored before listeners run, so
                                // onWaiting handlers can read them from the player as well as from
                                // the event.
                                item.waitingForMediaObjectRenderers = event.waitingForMediaObjectRenderers
                                item.waitingForViewSynchronization = event.waitingForViewSynchronization
                                item.playerEventListeners.forEach { it.onWaiting(event) }
                            }
                        }
                        is SyncMediaIncomingNotification.SegmentDurationChanged -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { event ->
                                item.timeline.segments[event.segmentIndex] = item.timeline.segments[event.segmentIndex].copy(
                                    approximateDurationMs = event.newDurationMs,
                                    durationType = SyncMediaSegmentDurationType.FIXED
                                )
                                item.timeline.durationMs += event.newDurationMs - event.oldDurationMs
                                item.playerEventListeners.forEach { l -> l.onSegmentDurationChanged(event) }
                            }
                        }
                        is SyncMediaIncomingNotification.TimelinePositionChanged -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { event ->
                                val endReached = item.timelinePosition.segmentIndex == item.timeline.segments.size
                                item.timelinePosition = event.syncMediaTimelinePosition
                                item.approximateElapsedTime = event.approximateElapsedTimeMs
                                item.playerEventListeners.forEach {
                                    it.onTimelinePositionChanged(
                                        event.syncMediaTimelinePosition,
                                        item.approximateElapsedTime
                                    )
                                }
                                // onEndReached fires only on the transition into the end state.
                                // With 10 segments, going from index 9 to 10 fires it, but a
                                // further update at 10 does not.
                                if (!endReached && item.timelinePosition.segmentIndex == item.timeline.segments.size) {
                                    item.playerEventListeners.forEach { it.onEndReached() }
                                }
                            }
                        }
                        is SyncMediaIncomingNotification.Seeked -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { event ->
                                item.seeking = false
                                item.playerEventListeners.forEach { it.onSeeked(event) }
                            }
                        }
                        is SyncMediaIncomingNotification.Seeking -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { event ->
                                item.seeking = true
                                item.playerEventListeners.forEach { it.onSeeking(event) }
                            }
                        }
                        is SyncMediaIncomingNotification.SegmentActive -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { event ->
                                item.playerEventListeners.forEach { it.onSegmentActive(event) }
                            }
                        }
                        is SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.state.also { state ->
                                item.playerEventListeners.forEach {
                                    it.onReaderViewSynchronizationStateChanged(state)
                                }
                            }
                        }
                        is SyncMediaIncomingNotification.Error -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also {
                            incomingNotification.event.also { event ->
                                it.playerEventListeners.forEach { it.onError(event) }
                            }
                        }
                        is SyncMediaIncomingNotification.RangeEndReached -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            val pause = incomingNotification.paused
                            val localSequence = incomingNotification.pausedStateCounter
                            val removed = incomingNotification.rangeRemoved
                            val ev = incomingNotification.eventData
                            // Unlike PausedEvent, this requires the counter to equal the player's
                            // sequence exactly. The player is marked paused before range listeners
                            // run, but onPaused is sent only after them.
                            val pausedNow = pause && !item.paused && localSequence == item.notificationSequence
                            if (pausedNow) {
                                item.paused = true
                            }
                            // The stored range is cleared only when the page reports removal and
                            // the event's range id matches rangeVersion, so an event for an older
                            // range leaves a newer one in place.
                            if (removed && ev.playbackRange.id == item.rangeVersion) {
                                item.playbackRange = null
                            }
                            item.rangeEventListeners.forEach { it.onPlaybackRangeEndReached(ev) }
                            if (pausedNow) {
                                item.playerEventListeners.forEach { it.onPaused() }
                            }
                        }
                        is SyncMediaIncomingNotification.RangeRemoved -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            val pause = incomingNotification.paused
                            val localSequence = incomingNotification.pausedStateCounter
                            val ev = incomingNotification.eventData
                            // Same pause rule as range end: exact sequence match, state set before
                            // range listeners, onPaused after them.
                            val pausedNow = pause && !item.paused && localSequence == item.notificationSequence
                            if (pausedNow) {
                                item.paused = true
                            }
                            // Removal always applies here, but only for the range whose id matches
                            // rangeVersion.
                            if (ev.playbackRange.id == item.rangeVersion) {
                                item.playbackRange = null
                            }
                            item.rangeEventListeners.forEach { it.onPlaybackRangeRemoved(ev) }
                            if (pausedNow) {
                                item.playerEventListeners.forEach { it.onPaused() }
                            }
                        }
                        is SyncMediaIncomingNotification.SegmentFinished -> channel.getSyncMediaPlayer(incomingNotification.playerId)?.also { item ->
                            incomingNotification.event.also { ev ->
                                item.playerEventListeners.forEach { it.onSegmentFinished(ev) }
                            }
                        }
                    }
                }
                is TtsIncomingNotification -> {
                    // Each TTS command is forwarded to the synthesizer registered under its id.
                    // Unknown ids are ignored.
                    val channel = bridge.ttsChannel
                    when (incomingNotification) {
                        is TtsIncomingNotification.Play ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.play()
                        is TtsIncomingNotification.AddUtterance ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.addUtterance(incomingNotification.utteranceData)
                        is TtsIncomingNotification.ClearAndPause ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.clearAndPause()
                        is TtsIncomingNotification.Destroy ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.destroy()
                        is TtsIncomingNotification.Pause ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.pause()
                        is TtsIncomingNotification.SetMuted ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.setMuted(incomingNotification.muted)
                        is TtsIncomingNotification.SetPlaybackRate ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.setPlaybackRate(incomingNotification.playbackRate)
                        is TtsIncomingNotification.SetVolume ->
                            channel.synthesizers[incomingNotification.ttsSynthesizerId]?.setVolume(incomingNotification.volume)
                    }
                }
                is ReaderPublicationIncomingNotification -> {
                    // Progress is reported to the callback stored under the timeline id being
                    // built.
                    val channel = bridge.readerPublicationBridge
                    when (incomingNotification) {
                        is ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress ->
                            channel.callbacks[incomingNotification.timelineId]?.invoke(incomingNotification.progress)
                        is ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress ->
                            channel.callbacks[incomingNotification.syncMediaTimelineId]?.invoke(incomingNotification.progress)
                    }
                }
                is SearchIncomingNotification -> {
                    // Search agents ask the interactor to replace or remove annotations for one
                    // publication document.
                    val channel = bridge.searchChannel
                    when (incomingNotification) {
                        is SearchIncomingNotification.AgentReplaceAnnotations -> {
                            channel.interactor?.replaceAnnotations(
                                agentId = incomingNotification.agentId,
                                publicationId = incomingNotification.publicationId,
                                readerDocumentIndex = incomingNotification.readerDocumentIndex,
                                items = incomingNotification.items
                            )
                        }
                        is SearchIncomingNotification.AgentRemoveAnnotations -> {
                            channel.interactor?.removeAnnotations(
                                agentId = incomingNotification.agentId,
                                publicationId = incomingNotification.publicationId,
                                readerDocumentIndex = incomingNotification.readerDocumentIndex
                            )
                        }
                    }
                }
            }
            // Responses are matched to a waiting call by envelope id. A response whose id has no
            // pending entry is dropped.
            NativeEnvelopeType.RESPONSE_SUCCESS, NativeEnvelopeType.RESPONSE_ERROR -> {
                val id = envelope.id
                val responseCallback = bridge.pendingResponses[id]
                if (responseCallback != null) {
                    if (envelope.type == NativeEnvelopeType.RESPONSE_SUCCESS) {
                        responseCallback.complete(envelope.data)
                    } else {
                        // An error response whose data is not a NativeBridgeErrorResponse still
                        // fails the caller, with a ClassCastException instead of a converted
                        // error.
                        val message = envelope.data as? NativeBridgeErrorResponse
                        if (message != null) {
                            responseCallback.completeExceptionally(message.toTelnetroException())
                        } else {
                            responseCallback.completeExceptionally(ClassCastException("bad response type"))
                        }
                    }
                    // The entry is removed after completion, so a repeated response with the same
                    // id finds nothing and is ignored.
                    bridge.pendingResponses.remove(id)
                }
            }
        }
    }

    /**
     * Tears down in order: detach children, blank and destroy the WebView, clear storage, post a
     * DestroyAction to the bridge, then drop the action handlers and the WebView reference. After
     * this, webViewInternal returns null and every WebView call in this class does nothing.
     */
    fun destroyInternal() {
        removeAllViews()
        webViewInternal?.apply {
            clearHistory()
            // The WebView is navigated to about:blank and paused before destroy, which leaves the
            // page and its scripts inactive.
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroy()
        }
        storage.dataSources.clear()
        storage.publications.clear()
        storage.resourceProviders.clear()
        bridge.post(DestroyAction(bridge))
        telnetroWebView?.prepareActionHandler = null
        telnetroWebView?.actionItemHandler = null
        telnetroWebView = null
    }

    fun setOnRendererProcessCrashInternal(onRendererCrash: () -> Unit) {
        // The caller's callback is wrapped so the bridge always receives a DestroyAction before
        // the callback runs when the renderer process goes away.
        webViewClient.onRenderGone = {
            bridge.post(DestroyAction(bridge))
            onRendererCrash()
        }
    }

    /**
     * Handlers live on the inner WebView. If it has already been destroyed, they are discarded.
     */
    fun setOnStartActionModeCallbacksInternal(
        prepareActionHandler: ((ActionMode, Int) -> Unit)?,
        actionItemHandler: ((ActionMode?, MenuItem?) -> Boolean)? = null
    ) {
        telnetroWebView?.prepareActionHandler = prepareActionHandler
        telnetroWebView?.actionItemHandler = actionItemHandler
    }

    fun setWebChromeClientInternal(customWebChromeClient: TelnetroWebChromeClient) {
        // Both the field and the live WebView are updated, so a client set here takes the place of
        // the default one.
        webChromeClient = customWebChromeClient
        webViewInternal?.webChromeClient = webChromeClient
    }

    /**
     * The context holds only the main dispatcher and no Job, so coroutines launched through this
     * scope are not cancelled by the scope itself.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main

    /**
     * Marked final because the init block calls it while subclasses are still unconstructed, so no
     * subclass can intercept that call.
     */
    final override fun addView(view: View?) {
        super.addView(view)
    }

    /**
     * Forwards the color so the page's WebView background always matches the host view.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        webViewInternal?.setBackgroundColor(color)
    }

    /**
     * Exposes the inner view only as a plain WebView, and returns null once destroyInternal has
     * run.
     */
    val webViewInternal: WebView? get() = telnetroWebView

    /**
     * Built after the init block, and it shares this view's storage and channel registry, so data
     * sources and listeners it registers are the ones the WebView side uses.
     */
    val readingSystemEngineInternal: ReadingSystemEngine = ReadingSystemEngineImpl(storage, readingSystemChannels)

    companion object {
        private const val TAG = "TelnetroView"

        // Lies under the request domain and the /assets/ prefix, so the asset loader serves it
        // from the app's assets folder at com_telnetro/index.html.
        private const val INDEX_URL = "https://appinternal.telnetro.com/assets/com_telnetro/index.html"
        private const val TELNETRO_REQUEST_DOMAIN = "appinternal.telnetro.com"
        // Path prefixes are matched under TELNETRO_REQUEST_DOMAIN by the asset loader.
        private const val ASSET_PATH_SCHEME = "/assets/"
        private const val DATASOURCE_PATH_SCHEME = "/datasource/"
        // The global name under which the page reaches MessageBridge to send envelopes to native
        // code.
        private const val JAVASCRIPT_INTERFACE_NAME = "__telnetroAndroid"
    }
}
