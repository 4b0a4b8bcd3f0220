/*
 * Keeps a local snapshot of the engine-side view state and forwards control calls as messages on
 * the view channel. Navigation calls come in two forms: suspend methods that await a channel reply
 * and turn any thrown error into an Error result, and callback overloads that delegate to them.
 * Renderers, annotation layers, reader documents and the sync media player are checked for
 * ownership before anything is sent, and a renderer's onOptionsSet hook serves as the mark that
 * some view has taken it. Incoming state replaces the whole snapshot in updateViewState, which
 * then notifies only for flags whose value changed.
 */
package app.reader

import app.archive.launchDataCallback
import app.archive.launchUnitCallback
import app.channel.AnnotationLayerChannel
import app.channel.ViewChannel
import app.channel.ViewEventListener
import geometry.ViewportPoint
import app.state.createReaderViewState
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.TelnetroResult.Error
import com.telnetro.core.io.TelnetroResult.Success
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewScrollStateData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePageData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.VisiblePagesOutdatedException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener
import com.telnetro.readingsystem.listener.OnActiveRendererChangedListener
import com.telnetro.readingsystem.listener.OnActiveTransformChangedListener
import com.telnetro.readingsystem.listener.OnCanPerformNavigationChangedListener
import com.telnetro.readingsystem.listener.OnKeyboardEventListener
import com.telnetro.readingsystem.listener.OnMediaElementEventListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnPointerEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.listener.OnRendererScrollEventListener
import com.telnetro.readingsystem.listener.OnRenderingStateChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnSwipeNavigationGestureProgressChangedListener
import com.telnetro.readingsystem.listener.OnVisibleContentChangedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * Bridges the public ReaderView API to the view channel: outgoing calls become notifications or
 * awaited requests on viewChannel, and incoming engine events arrive through the ViewEventListener
 * callbacks. Those callbacks refresh local state and then fan out to the registered listener
 * lists.
 */
class ReaderViewImpl(internal val viewChannel: ViewChannel, private val annotationLayerChannel: AnnotationLayerChannel, private val ownerReadingSystemEngine: ReadingSystemEngine) : ReaderView, ViewEventListener, CoroutineScope {

    /**
     * What a write to these four delegated properties does is decided by the observer classes,
     * which receive this view; the values given here are only the starting values.
     */
    override var options: ReaderViewOptions by ViewOptionsObserver(ReaderViewOptions(), this)

    override var refreshOnResizeEnabled: Boolean by RefreshOnResizeObserver(true, this)

    override var contentSelectionEnabled: Boolean by ContentSelectionObserver(true, this)

    override var scriptedContentDocumentEventHandlersEnabled: Boolean by ContentDocumentHandlersObserver(true, this)

    /**
     * Stays null until the first onPageProgressionTimelineRecalculated event and is reset to null
     * by onPageProgressionTimelineRecalculating.
     */
    override var pageProgressionTimeline: PageProgressionTimelineBridge? = null
        private set

    /**
     * Backing value for activeRenderer. It is changed by that setter, by onActiveRendererIdSet in
     * responsive mode and by removeRenderer in manual mode.
     */
    private var currentRenderer: Renderer? = null

    /**
     * Set by onNavigationStarted and cleared by onNavigationEnded, so it is non-null only between
     * those two events.
     */
    override var activeNavigationAction: NavigationAction? = null
        private set

    override var activeGestureType: ReaderViewGestureType? = null
        private set

    /**
     * Replaced as a whole by updateViewState. It must be declared before transformViewManager,
     * because property initializers run in declaration order and that manager reads canTransform
     * and activeTransform from it.
     */
    private var viewState: ReaderViewStateData = createReaderViewState()

    /**
     * Keyed by renderer.id. mutableMapOf yields a LinkedHashMap, so renderers lists them in the
     * order they were added. A renderer counts as added to this view only while its id is a key
     * here.
     */
    private val renderersById = mutableMapOf<Int, Renderer>()

    /**
     * True means the engine picks the active renderer and reports it through
     * onActiveRendererIdSet. False means the renderer set through activeRenderer stays pinned.
     */
    private var responsiveSelectionEnabled: Boolean = true

    /**
     * A HashMap, so annotationLayers returns layers in no particular order.
     */
    private val annotationLayersById = HashMap<Int, ReaderViewAnnotationLayer>()

    /**
     * Most add methods below append without checking, so a listener added twice is called twice
     * per event, and one remove call takes out only its first occurrence. The keyboard and
     * renderer-scroll lists are the exceptions: their add methods skip listeners already present.
     */
    private val activeRendererListeners = ArrayList<OnActiveRendererChangedListener>()

    private val activeGestureTypeListeners = ArrayList<OnActiveGestureTypeChangedListener>()

    private val readingPositionListeners = ArrayList<OnReadingPositionChangedListener>()

    private val mouseEventListeners = ArrayList<OnMouseEventListener>()

    private val pointerEventListeners = ArrayList<OnPointerEventListener>()

    private val pageProgressionTimelineListeners = ArrayList<OnPageProgressionTimelineEventListener>()

    private val selectionChangedListeners = ArrayList<OnSelectionChangedListener>()

    private val navigationIntentListeners = ArrayList<OnNavigationIntentEventListener>()

    private val canPerformNavigationListeners = ArrayList<OnCanPerformNavigationChangedListener>()

    private val navigationStateListeners = ArrayList<OnNavigationStateChangedListener>()

    private val renderingStateListeners = ArrayList<OnRenderingStateChangedListener>()

    private val visibleContentListeners = ArrayList<OnVisibleContentChangedListener>()

    private val mediaElementListeners = ArrayList<OnMediaElementEventListener>()

    private val swipeNavigationListeners = ArrayList<OnSwipeNavigationGestureProgressChangedListener>()

    private val keyboardEventListeners = ArrayList<OnKeyboardEventListener>()

    private val rendererScrollListeners = ArrayList<OnRendererScrollEventListener>()

    private val activeTransformListeners = ArrayList<OnActiveTransformChangedListener>()

    /**
     * Starts with every ReaderViewGestureType value. The initial value is not sent; only later
     * assignments reach the channel.
     */
    override var allowedGestureTypes: List<ReaderViewGestureType> = ReaderViewGestureType.values().toList()
        set(value) {
            // The notification goes out before the field is stored, and it is sent even when the
            // new list equals the old one.
            viewChannel.send(ViewOutgoingNotification.SetAllowedGestureTypes(value))
            field = value
        }

    /**
     * Seeded from the initial snapshot. updateViewState then keeps its canTransform and
     * activeTransform in step with each new snapshot.
     */
    private val transformViewManager = TransformViewManager(
        viewState.canTransform,
        viewState.activeTransform,
        viewChannel
    )

    /**
     * Exposes the same manager instance through the public interface type, so callers cannot reach
     * its setters.
     */
    override val transformManager: ReaderViewTransformManager = transformViewManager

    init {
        // Registers this view for incoming events only after every property initializer above has
        // run.
        viewChannel.setEventListener(this)
    }

    override suspend fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions
    ): TelnetroResult<VisibleContentRectsResultData> {
        // Looks the page up by equality in the current snapshot. Its position in that list is the
        // page index the channel expects.
        val pageIndex = viewState.visiblePages.indexOf(visiblePage)

        // With visiblePages [A, B], passing B gives index 1. Passing a page C kept from an earlier
        // snapshot gives -1, so the call fails without sending anything.
        if (pageIndex < 0) {
            return Error(VisiblePagesOutdatedException("fetchRectsForVisibleContent: Expected parameter \"visiblePage\" to exist in \"ReaderView.visiblePages\""))
        }

        return try {
            // Any exception from the channel, including a failed or rejected request, is converted
            // by toTelnetroException into an Error result instead of propagating.
            Success(viewChannel.fetchRects(pageIndex, locator, options))
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }
    /**
     * Each callback overload runs its suspend counterpart through launchDataCallback or
     * launchUnitCallback, which receive the result and the two callbacks. The launched work, such
     * as the visible-page check, keeps the same rules as the suspend overload.
     */
    override fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions,
        onSuccess: (VisibleContentRectsResultData) -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit = launchDataCallback(
        { fetchRectsForVisibleContent(visiblePage, locator, options) },
        onSuccess,
        onError
    )
    override fun focusOnReadingPosition(options: FocusOnReadingPositionOptions, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit): Unit = launchUnitCallback(
        { focusOnReadingPosition(options) },
        onSuccess,
        onError
    )
    override fun goTo(locator: SimpleLocatorData, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit): Unit = launchUnitCallback(
        { goTo(locator) },
        onSuccess,
        onError
    )
    override fun goToStart(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit): Unit = launchUnitCallback(
        ::goToStart,
        onSuccess,
        onError
    )
    override fun next(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit): Unit = launchUnitCallback(
        ::next,
        onSuccess,
        onError
    )
    override fun previous(onSuccess: () -> Unit, onError: (TelnetroException) -> Unit): Unit = launchUnitCallback(
        ::previous,
        onSuccess,
        onError
    )
    /**
     * The Boolean handed to onSuccess is the didScroll flag from the suspend scrollBy below.
     */
    override fun scrollBy(length: ViewportPoint, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit): Unit = launchDataCallback(
        { scrollBy(length) },
        onSuccess,
        onError
    )
    /**
     * Delegates to the overload that sends a GoTo request carrying the options, not to the one
     * that calls viewChannel.goTo.
     */
    override fun goTo(locator: SimpleLocatorData, options: ReaderViewGotoOptions, onSuccess: () -> Unit, onError: (TelnetroException) -> Unit): Unit = launchUnitCallback(
        { goTo(locator, options) },
        onSuccess,
        onError
    )

    /**
     * Awaits the channel reply only to learn whether the request succeeded; the reply's content is
     * discarded and Success(Unit) is returned.
     */
    override suspend fun focusOnReadingPosition(options: FocusOnReadingPositionOptions): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(
                ViewOutgoingRequest.FocusOnReadingPosition(options),
                viewChannel.channelId
            ).await()
            Success(Unit)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    /**
     * Unlike the options overload, this goes through the viewChannel.goTo helper instead of
     * building a request itself. onNavigationIntent uses the same helper.
     */
    override suspend fun goTo(locator: SimpleLocatorData): TelnetroResult<Unit> {
        return try {
            viewChannel.goTo(locator)
            Success(Unit)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    override suspend fun goToStart(): TelnetroResult<Unit> {
        return try {
            // A new request object is built on every call, and the reply is awaited only for
            // completion or failure.
            viewChannel.bridgeInput.request(
                ViewOutgoingRequest.GoToStart(),
                viewChannel.channelId
            ).await()
            Success(Unit)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    /**
     * Success here means only that the request finished without an exception. Whether the view
     * could move forward is shown by canPerformNext in the snapshot.
     */
    override suspend fun next(): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(
                ViewOutgoingRequest.Next(),
                viewChannel.channelId
            ).await()
            Success(Unit)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    /**
     * Same pattern as next. The previous-page request completes or throws, and the reply body is
     * ignored.
     */
    override suspend fun previous(): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(
                ViewOutgoingRequest.Previous(),
                viewChannel.channelId
            ).await()
            Success(Unit)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    override suspend fun scrollBy(length: ViewportPoint): TelnetroResult<Boolean> {
        return try {
            // The reply is cast to the ScrollBy response type. A reply of any other type throws
            // ClassCastException, which the catch below turns into an Error result.
            val response = viewChannel.scrollBy(length) as ViewIncomingResponse.ScrollBy
            Success(response.didScroll)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    /**
     * Sends the locator and the options together in one GoTo request and waits for it to finish.
     */
    override suspend fun goTo(locator: SimpleLocatorData, options: ReaderViewGotoOptions): TelnetroResult<Unit> {
        return try {
            viewChannel.bridgeInput.request(
                ViewOutgoingRequest.GoTo(locator, options),
                viewChannel.channelId
            ).await()
            Success(Unit)
        } catch (e: Throwable) {
            Error(e.toTelnetroException())
        }
    }

    /**
     * The engine's report is followed only in responsive mode. Once activeRenderer has been set,
     * which switches that mode off, these reports are ignored.
     */
    override fun onActiveRendererIdSet(id: Int) {
        if (responsiveSelectionEnabled) {
            // An id not present in renderersById, for example one already removed, is ignored
            // without notice.
            val renderer = renderersById[id]

            if (renderer != null) {
                // Listeners run before currentRenderer is updated, so they get the old and new
                // renderer as arguments, and activeRenderer still returns the old one while they
                // run.
                if (currentRenderer != renderer) {
                    for (listener in activeRendererListeners) {
                        listener.onActiveRendererChanged(currentRenderer, renderer)
                    }
                    currentRenderer = renderer
                }
            }
        }
    }
    /**
     * Each call sends the stylesheet text as its own notification. Nothing is kept locally, so
     * there is no way to list or remove what was added.
     */
    override fun addCustomCss(css: String) {
        viewChannel.send(ViewOutgoingNotification.AddCustomCss(css))
    }

    override fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) {
        activeGestureTypeListeners.add(listener)
    }

    override fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) {
        activeRendererListeners.add(listener)
    }

    override fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) {
        activeTransformListeners.add(listener)
    }

    override fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) {
        canPerformNavigationListeners.add(listener)
    }

    override fun addOnKeyboardEventListener(listener: OnKeyboardEventListener) {
        // Keyboard listeners are added at most once, so each one gets a given key event a single
        // time.
        if (!keyboardEventListeners.contains(listener)) {
            keyboardEventListeners.add(listener)
        }
    }

    override fun addOnMediaElementEventListener(listener: OnMediaElementEventListener) {
        mediaElementListeners.add(listener)
    }

    override fun addOnMouseEventListener(listener: OnMouseEventListener) {
        mouseEventListeners.add(listener)
    }

    override fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) {
        navigationIntentListeners.add(listener)
    }

    override fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) {
        navigationStateListeners.add(listener)
    }

    override fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) {
        pageProgressionTimelineListeners.add(listener)
    }

    override fun addOnPointerEventListener(listener: OnPointerEventListener) {
        pointerEventListeners.add(listener)
    }

    override fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        readingPositionListeners.add(listener)
    }

    override fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener) {
        // Renderer-scroll listeners are also deduplicated on add.
        if (!rendererScrollListeners.contains(listener)) {
            rendererScrollListeners.add(listener)
        }
    }

    override fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) {
        renderingStateListeners.add(listener)
    }

    override fun addOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        selectionChangedListeners.add(listener)
    }

    override fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) {
        swipeNavigationListeners.add(listener)
    }

    override fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) {
        visibleContentListeners.add(listener)
    }

    override fun addRenderer(renderer: Renderer, content: String?) {
        // Adding a renderer whose id is already registered does nothing, and it does not throw
        // either.
        if (!renderersById.containsKey(renderer.id)) {
            // A null onOptionsSet marks a renderer that no view has taken yet. A non-null hook
            // means another view added it, and the require throws IllegalArgumentException before
            // any message is sent.
            require(renderer.onOptionsSet == null) { "Renderer was already added to ReaderView!" }
            viewChannel.send(ViewOutgoingNotification.AddRenderer(renderer.configuration, content))
            renderersById[renderer.id] = renderer
            // Installing the hook both marks the renderer as taken and forwards its later option
            // changes to the channel. removeRenderer clears the hook again.
            renderer.onOptionsSet = {
                viewChannel.send(ViewOutgoingNotification.SetRendererOptions(it))
            }
        }
    }

    override fun onMouseEvent(mouseEngineEvent: MouseEngineEventData) {
        // Only CLICK events reach the mouse listeners. Every other mouse event type is dropped
        // here.
        when(mouseEngineEvent.type) {
            EngineEventDataType.CLICK -> {
                for (listener in mouseEventListeners) {
                    listener.onClick(mouseEngineEvent)
                }
            }
            else -> {}
        }
    }

    /**
     * Progress events are passed on unchanged. No local state is updated from them.
     */
    override fun onSwipeNavigationGestureProgress(event: SwipeNavigationGestureProgressEngineEventData) {
        for (listener in swipeNavigationListeners) {
            listener.onSwipeNavigationGestureProgressChanged(event)
        }
    }

    /**
     * Only a notification is sent. Listeners learn of the cleared selection only if the engine
     * later sends a selection event.
     */
    override fun clearContentSelection() {
        viewChannel.send(ViewOutgoingNotification.ClearContentSelection())
    }

    /**
     * The layer is registered both in this view's map, which annotationLayers reads, and in the
     * channel's annotationLayersById table, which destroyAnnotationLayer clears.
     */
    override fun createAnnotationLayer(): ReaderViewAnnotationLayer {
        // The layer gets its id on construction, and that id is the key used in the notification
        // and in both tables.
        val annotationLayer = AnnotationLayerImpl(annotationLayerChannel)

        // The engine is told about the layer before it is recorded locally. Nothing on this path
        // waits for a reply or checks for failure.
        viewChannel.send(ViewOutgoingNotification.CreateAnnotationLayer(annotationLayer.id))

        annotationLayersById[annotationLayer.id] = annotationLayer
        annotationLayerChannel.annotationLayersById[annotationLayer.id] = annotationLayer
        return annotationLayer
    }

    /**
     * The event is passed to each selection listener unchanged.
     */
    override fun onSelectionChanged(selectionChangedEvent: SelectionChangedEngineEventData) {
        for (listener in selectionChangedListeners) {
            listener.onSelectionChanged(selectionChangedEvent)
        }
    }

    override fun destroyAnnotationLayer(annotationLayer: ReaderViewAnnotationLayer) {
        // Destroying a layer a second time returns quietly, without the ownership check.
        if (annotationLayer.destroyed) {
            return
        }

        // Only layers created by this view pass the check, meaning an AnnotationLayerImpl whose id
        // is in this view's table. Any other layer throws IllegalArgumentException before state
        // changes.
        if (annotationLayer !is AnnotationLayerImpl || !annotationLayersById.containsKey(
                annotationLayer.id
            )
        ) {
            throw IllegalArgumentException("This annotation layer was not created using this ReaderView instance!")
        }

        // The local entry is removed first, so annotationLayers no longer lists the layer even
        // while the remaining steps run.
        annotationLayersById.remove(annotationLayer.id)
        viewChannel.send(ViewOutgoingNotification.DestroyAnnotationLayer(annotationLayer.id))

        if (annotationLayerChannel.annotationLayersById.containsKey(annotationLayer.id)) {
            annotationLayerChannel.annotationLayersById.remove(annotationLayer.id)
        }
        // A visible layer is hidden through its own channel before its annotations are destroyed,
        // and the local visible flag is updated to match.
        if (!annotationLayer.destroyed && annotationLayer.visible) {
            annotationLayer.visible = false
            annotationLayer.bridgeChannel.send(AnnotationLayerOutgoingNotification.SetVisible(annotationLayer.id, false))
        }
        annotationLayer.destroyAllAnnotations()
        // Setting the flag last makes the early return at the top apply to any later call.
        annotationLayer.destroyed = true
    }

    /**
     * The old timeline is dropped as soon as recalculation starts. Until
     * onPageProgressionTimelineRecalculated arrives, pageProgressionTimeline reads null and range
     * updates are ignored.
     */
    override fun onPageProgressionTimelineRecalculating(progress: Double) {
        pageProgressionTimeline = null

        for (listener in pageProgressionTimelineListeners) {
            listener.onPageProgressionTimelineRecalculating(progress)
        }
    }

    /**
     * Four pointer event types map to four listener methods. Any other type is dropped.
     */
    override fun onPointerEvent(pointerEngineEvent: PointerEngineEventData) {
        when(pointerEngineEvent.type) {
            EngineEventDataType.POINTERDOWN -> {
                for (listener in pointerEventListeners) {
                    listener.onPointerDown(pointerEngineEvent)
                }
            }
            EngineEventDataType.POINTERMOVE -> {
                for (listener in pointerEventListeners) {
                    listener.onPointerMove(pointerEngineEvent)
                }
            }
            EngineEventDataType.POINTERUP -> {
                for (listener in pointerEventListeners) {
                    listener.onPointerUp(pointerEngineEvent)
                }
            }
            EngineEventDataType.POINTERCANCEL -> {
                for (listener in pointerEventListeners) {
                    listener.onPointerCancel(pointerEngineEvent)
                }
            }
            else -> {}
        }
    }

    override fun onPageProgressionVisibleRangeChanged(rangeData: PageProgressionTimelineRangeData) {
        // The property is copied into a local val so the null check smart-casts and the same
        // instance is both updated and passed to listeners.
        val pageProgressionTimeline = pageProgressionTimeline

        if (pageProgressionTimeline != null) {
            // copy keeps every other timeline field and swaps only the visible range, and it is
            // assigned back onto the existing bridge object instead of creating a new one.
            pageProgressionTimeline.timelineData = pageProgressionTimeline.timelineData.copy(visibleTimelineRange = rangeData)

            for (listener in pageProgressionTimelineListeners) {
                listener.onPageProgressionTimelineVisibleRangeChanged(pageProgressionTimeline)
            }
        }
    }

    /**
     * These getters read the last snapshot passed to updateViewState. Before the first update they
     * return the defaults from createReaderViewState.
     */
    override val atEnd: Boolean
        get() = viewState.atEnd

    override val atStart: Boolean
        get() = viewState.atStart

    override val canPerformGoTo: Boolean
        get() = viewState.canPerformGoTo

    override val canPerformNext: Boolean
        get() = viewState.canPerformNext

    override val canPerformPrevious: Boolean
        get() = viewState.canPerformPrevious

    /**
     * Every launch from this scope, such as the one in onNavigationIntent, runs on the main
     * dispatcher. The context holds no Job of its own.
     */
    override val coroutineContext get() = Dispatchers.Main

    override val offScreenContentRendering: Boolean
        get() = viewState.offscreenContentRendering

    override val pageProgressionDirection: ReaderViewPageProgressionDirection?
        get() = viewState.pageProgressionDirection

    override val readingPosition: SimpleLocatorData?
        get() = viewState.readingPosition

    /**
     * A new list is built on every read, so changing it does not affect the registered renderers.
     */
    override val renderers: List<Renderer>
        get() = renderersById.values.toList()

    /**
     * A new list is built on every read, in HashMap iteration order.
     */
    override val annotationLayers: List<ReaderViewAnnotationLayer>
        get() = annotationLayersById.values.toList()

    override val scrollState: ReaderViewScrollStateData?
        get() = viewState.scrollState

    override val visibleContentRendering: Boolean
        get() = viewState.visibleContentRendering

    override val visiblePages: List<VisiblePageData>
        get() = viewState.visiblePages

    override val visibleRange: SimpleLocatorData?
        get() = viewState.visibleRange

    override fun onPageProgressionTimelineRecalculated(timelineData: PageProgressionTimelineData) {
        // A new bridge wraps the fresh data and the channel, so earlier bridge objects kept by
        // listeners are not updated.
        val pageProgressionTimeline = PageProgressionTimelineBridge(timelineData, viewChannel)

        // Listeners run before the field is assigned. While they run, pageProgressionTimeline
        // still holds its previous value, which is null if a recalculating event came first.
        for (listener in pageProgressionTimelineListeners) {
            listener.onPageProgressionTimelineRecalculated(pageProgressionTimeline)
        }

        this.pageProgressionTimeline = pageProgressionTimeline
    }

    override fun onKeyboardEvent(event: KeyboardEngineEventData) {
        for (listener in keyboardEventListeners) {
            // The type is tested inside the loop. A key event that is neither KEYDOWN nor KEYUP
            // reaches no listener.
            if (event.type == EngineEventDataType.KEYDOWN) {
                listener.onKeyDown(event)
            } else if (event.type == EngineEventDataType.KEYUP) {
                listener.onKeyUp(event)
            }
        }
    }

    /**
     * Every renderer scroll event is reported as an end of scrolling. Starts and cancels come
     * through onRendererScrollNotification instead.
     */
    override fun onRendererScrollEvent(event: RendererScrollEngineEventData) {
        for (listener in rendererScrollListeners) {
            listener.onRendererScrollEnded(event)
        }
    }

    override fun updateViewState(viewData: ReaderViewStateData) {
        val oldViewData = viewState

        // The snapshot is replaced before any listener runs, so getters such as canPerformNext
        // already return the new values inside the callbacks.
        viewState = viewData

        // Each flag is compared on its own. An update that flips canPerformNext and canPerformGoTo
        // fires two callbacks, while an update with no changed flag fires none.
        if (oldViewData.canPerformNext != viewData.canPerformNext) {
            for (listener in canPerformNavigationListeners) {
                listener.onCanPerformNextChanged(viewData.canPerformNext)
            }
        }

        if (oldViewData.canPerformPrevious != viewData.canPerformPrevious) {
            for (listener in canPerformNavigationListeners) {
                listener.onCanPerformPreviousChanged(viewData.canPerformPrevious)
            }
        }

        if (oldViewData.canPerformGoTo != viewData.canPerformGoTo) {
            for (listener in canPerformNavigationListeners) {
                listener.onCanPerformGoToChanged(viewData.canPerformGoTo)
            }
        }

        // The rendering flags fire on edges. false to true reports rendering and true to false
        // reports rendered. If offscreen goes false to true while visible goes true to false in
        // the same update, onOffscreenContentRendering runs before onVisibleContentRendered.
        if (!oldViewData.offscreenContentRendering && viewData.offscreenContentRendering) {
            for (listener in renderingStateListeners) {
                listener.onOffscreenContentRendering()
            }
        }

        if (oldViewData.offscreenContentRendering && !viewData.offscreenContentRendering) {
            for (listener in renderingStateListeners) {
                listener.onOffscreenContentRendered()
            }
        }

        if (!oldViewData.visibleContentRendering && viewData.visibleContentRendering) {
            for (listener in renderingStateListeners) {
                listener.onVisibleContentRendering()
            }
        }

        if (oldViewData.visibleContentRendering && !viewData.visibleContentRendering) {
            for (listener in renderingStateListeners) {
                listener.onVisibleContentRendered()
            }
        }

        // The transform manager is updated last, after all listeners, and without calling the
        // active-transform listeners, which are driven only by onActiveTransformChanged.
        transformViewManager.canTransform = viewData.canTransform
        transformViewManager.activeTransform = viewData.activeTransform
    }

    /**
     * Only cancel and start notifications are forwarded here. Any other event type is ignored for
     * each listener.
     */
    override fun onRendererScrollNotification(eventType: ViewRendererScrollEventNotificationEventType) {
        for (listener in rendererScrollListeners) {
            when (eventType) {
                ViewRendererScrollEventNotificationEventType.RENDERER_SCROLL_CANCELED -> {
                    listener.onRendererScrollCanceled()
                }
                ViewRendererScrollEventNotificationEventType.RENDERER_SCROLL_STARTED -> {
                    listener.onRendererScrollStarted()
                }
                else -> {}
            }
        }
    }

    /**
     * Eight media event types map to eight listener methods. A type outside that set reaches no
     * listener.
     */
    override fun onMediaElementEvent(event: PublicationMediaElementEngineEventData) {
        for (listener in mediaElementListeners) {
            when (event.type) {
                EngineEventDataType.MEDIA_ELEMENT_CURRENT_TIME_CHANGED -> {
                    listener.onMediaElementCurrentTimeChanged(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_INSIDE_VISIBLE_PAGES -> {
                    listener.onMediaElementInsideVisiblePages(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_OUTSIDE_VISIBLE_PAGES -> {
                    listener.onMediaElementOutsideVisiblePages(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_PAUSED -> {
                    listener.onMediaElementPaused(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_PLAY -> {
                    listener.onMediaElementPlay(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_READY -> {
                    listener.onMediaElementReady(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_SEEKED -> {
                    listener.onMediaElementSeeked(event)
                }
                EngineEventDataType.MEDIA_ELEMENT_WAITING -> {
                    listener.onMediaElementWaiting(event)
                }
                else -> {}
            }
        }
    }

    override fun onActiveGestureTypeChangedEvent(activeGestureEvent: ActiveGestureTypeChangedEngineEventData) {
        // The new type is stored before listeners run, so activeGestureType already returns it
        // inside the callbacks.
        activeGestureType = activeGestureEvent.newGestureType

        for (listener in activeGestureTypeListeners) {
            listener.onActiveGestureTypeChanged(activeGestureEvent)
        }
    }

    /**
     * Only fans out the data. The transform manager's activeTransform changes only through
     * updateViewState.
     */
    override fun onActiveTransformChanged(data: TransformData?) {
        for (listener in activeTransformListeners) {
            listener.onActiveTransformChanged(data)
        }
    }

    override fun onNavigationEnded(navigationEndedEvent: NavigationEndedEngineEventData) {
        // Cleared before listeners run, so they read activeNavigationAction as null.
        activeNavigationAction = null

        for (listener in navigationStateListeners) {
            listener.onNavigationEnded(navigationEndedEvent)
        }
    }

    override fun onNavigationIntent(navigationIntentEvent: NavigationIntentEngineEventData) {
        // Registered listeners take full charge of intents. The automatic handling below runs only
        // when the list is empty.
        if (navigationIntentListeners.isNotEmpty()) {
            for (listener in navigationIntentListeners) {
                listener.onNavigationIntent(navigationIntentEvent)
            }
        } else if (navigationIntentEvent.internalNavigation) {
            // An internal intent with no listener starts navigation in a coroutine on the main
            // dispatcher. The result of goTo is not used here.
            launch { viewChannel.goTo(navigationIntentEvent.locator) }
        }
    }

    override fun onNavigationStarted(navigationStartedEvent: NavigationStartedEngineEventData) {
        // Stored before listeners run, so they can read the action that just started.
        activeNavigationAction = navigationStartedEvent.navigationAction

        for (listener in navigationStateListeners) {
            listener.onNavigationStarted(navigationStartedEvent)
        }
    }

    /**
     * Only forwards the locator. The readingPosition getter keeps returning the value from the
     * last snapshot.
     */
    override fun onReadingPositionChanged(readingPosition: SimpleLocatorData) {
        for (listener in readingPositionListeners) {
            listener.onReadingPositionChanged(readingPosition)
        }
    }

    /**
     * Only forwards the list. visiblePages and fetchRectsForVisibleContent still use the list from
     * the last snapshot.
     */
    override fun onVisiblePagesChanged(visiblePages: List<VisiblePageData>) {
        for (listener in visibleContentListeners) {
            listener.onVisiblePagesChanged(visiblePages)
        }
    }

    /**
     * Only forwards the range. The visibleRange getter reads the snapshot.
     */
    override fun onVisibleRangeChanged(data: SimpleLocatorData?) {
        for (listener in visibleContentListeners) {
            listener.onVisibleRangeChanged(data)
        }
    }

    /**
     * The flag is passed through unchanged in a single notification.
     */
    override fun refresh(limitRendererResizeEvent: Boolean) {
        viewChannel.send(ViewOutgoingNotification.Refresh(limitRendererResizeEvent))
    }

    /**
     * ArrayList.remove drops the first matching entry and does nothing if the listener is absent.
     * The other remove methods below behave the same way.
     */
    override fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) {
        activeGestureTypeListeners.remove(listener)
    }

    override fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) {
        activeRendererListeners.remove(listener)
    }

    override fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) {
        activeTransformListeners.remove(listener)
    }

    override fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) {
        canPerformNavigationListeners.remove(listener)
    }

    override fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener) {
        keyboardEventListeners.remove(listener)
    }

    override fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener) {
        mediaElementListeners.remove(listener)
    }

    override fun removeOnMouseEventListener(listener: OnMouseEventListener) {
        mouseEventListeners.remove(listener)
    }

    override fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) {
        navigationIntentListeners.remove(listener)
    }

    override fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) {
        navigationStateListeners.remove(listener)
    }

    override fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) {
        pageProgressionTimelineListeners.remove(listener)
    }

    override fun removeOnPointerEventListener(listener: OnPointerEventListener) {
        pointerEventListeners.remove(listener)
    }

    override fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        readingPositionListeners.remove(listener)
    }

    override fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener) {
        rendererScrollListeners.remove(listener)
    }

    override fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) {
        renderingStateListeners.remove(listener)
    }
    override fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        selectionChangedListeners.remove(listener)
    }

    override fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) {
        swipeNavigationListeners.remove(listener)
    }

    override fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) {
        visibleContentListeners.remove(listener)
    }

    override fun removeRenderer(renderer: Renderer) {
        if (renderersById.containsKey(renderer.id)) {
            renderersById.remove(renderer.id)
            // Clearing the hook stops option forwarding and lets the renderer be added to a view
            // again.
            renderer.onOptionsSet = null
            viewChannel.send(ViewOutgoingNotification.RemoveRenderer(renderer.id))

            // Only in manual mode does removal clear currentRenderer and notify listeners here. In
            // responsive mode currentRenderer changes only through onActiveRendererIdSet.
            if (!responsiveSelectionEnabled) {
                if (currentRenderer?.id == renderer.id) {
                    currentRenderer = null
                    for (listener in activeRendererListeners) {
                        listener.onActiveRendererChanged(renderer, null)
                    }
                }
            }
        } else {
            // A renderer unknown to this view is accepted only while its hook is null, meaning no
            // view holds it. A renderer held by another view throws IllegalArgumentException.
            require(renderer.onOptionsSet == null) { "Renderer was already added to different ReaderView!" }
        }
    }

    override var activeRenderer: Renderer?
        get() = currentRenderer
        set(renderer) {
            // null is accepted and clears the active renderer. A renderer must already be in
            // renderersById, otherwise IllegalArgumentException is thrown.
            require(renderer == null || renderersById.containsKey(renderer.id)) { "New renderer was not added to the this reader view instance!" }
            // Any assignment switches to manual mode, even when it names the renderer that is
            // already active.
            responsiveSelectionEnabled = false

            // Renderers are compared by id. Assigning the current renderer again sends nothing and
            // notifies no one.
            if (currentRenderer?.id != renderer?.id) {
                viewChannel.send(ViewOutgoingNotification.SetActiveRenderer(renderer?.id))
                for (listener in activeRendererListeners) {
                    // Listeners get the previous and new renderer before currentRenderer is
                    // updated.
                    listener.onActiveRendererChanged(currentRenderer, renderer)
                }
                currentRenderer = renderer
            }
        }

    /**
     * These content setters each send one notification carrying their argument, null included, and
     * keep no copy locally.
     */
    override fun setContentOnActiveRendererMissing(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnActiveRendererMissing(content))
    }

    override fun setContentOnEmptyPage(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnEmptyPage(content))
    }

    override fun setContentOnLicenseGracePeriodExpired(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired(content))
    }

    override fun setContentOnLoadError(message: String?, details: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnLoadError(message, details))
    }

    override fun setContentOnLoading(content: String?) {
        viewChannel.send(ViewOutgoingNotification.SetContentOnLoading(content))
    }

    /**
     * The four margins go into the notification in the order top, right, bottom, left.
     */
    override fun setMargins(top: Int, right: Int, bottom: Int, left: Int) {
        viewChannel.send(ViewOutgoingNotification.SetMargins(top, right, bottom, left))
    }

    /**
     * Every check runs before the field is assigned, so a failed check throws TelnetroException
     * and leaves both readerDocuments and the channel unchanged. An empty list passes every check
     * and sends an empty SetReaderDocuments notification.
     */
    override var readerDocuments: List<ReaderDocument> = emptyList()
        set(newReaderDocuments) {
            // The documents must all come from this engine. containsAll compares with equals, and
            // an empty list always passes.
            val publications = ownerReadingSystemEngine.readerPublications

            if (!publications.containsAll(newReaderDocuments.map { it.readerPublication })) {
                throw TelnetroException("Cannot load readerDocuments from another ReadingSystemEngine instance.")
            }


            // All documents must share one publication, compared by identity against the first. A
            // single-document list passes because drop(1) leaves nothing to check.
            if (newReaderDocuments.isNotEmpty()) {
                val firstReaderPublication = newReaderDocuments.first().readerPublication

                for (readerDocument in newReaderDocuments.drop(1)) {
                    if (readerDocument.readerPublication !== firstReaderPublication) {
                        throw TelnetroException("It's currently not possible to load reader documents from multiple publication sources.")
                    }
                }
            }

            // Adjacent pairs must strictly increase in indexInSpine. For [2, 5, 9] the loop checks
            // 2<5 and 5<9 and passes. [2, 5, 5] fails on the pair 5, 5, and [3, 1] fails on its
            // only pair. For zero or one document the range is empty.
            for (index in 0 until newReaderDocuments.size - 1) {
                val currentDoc = newReaderDocuments[index]
                val nextDoc = newReaderDocuments[index + 1]

                val isCorrectOrder = currentDoc.indexInSpine < nextDoc.indexInSpine

                if (!isCorrectOrder) {
                    throw TelnetroException("Invalid ReaderDocument order. ReaderDocument list must follow the same order as the publication spine.")
                }
            }

            field = newReaderDocuments;

            // Each document is turned into a pair of publication index and spine index, which is
            // all the engine receives.
            val documentIndexes = newReaderDocuments.map { readerDocument ->
                val readerDocumentImpl = readerDocument as ReaderDocumentImpl
                val publicationIndex = readerDocumentImpl.publicationIndex
                val indexInSpine = readerDocumentImpl.readerDocumentData.indexInSpine

                ReaderPublicationDocumentIndexes(publicationIndex = publicationIndex, indexInSpine = indexInSpine)
            }

            viewChannel.send(ViewOutgoingNotification.SetReaderDocuments(ArrayList(documentIndexes)))
        }

    override var responsiveRendererSelectionEnabled: Boolean
        get() = responsiveSelectionEnabled
        set(enabled) {
            // Setting the current value again sends nothing.
            if (responsiveSelectionEnabled == enabled) {
                return
            }

            if (enabled) {
                // Turning responsive mode on hands renderer choice back to the engine.
                viewChannel.send(ViewOutgoingNotification.SetResponsive())
            } else {
                // Turning it off pins whatever renderer is current, which may be null, by naming
                // it explicitly.
                viewChannel.send(ViewOutgoingNotification.SetActiveRenderer(currentRenderer?.id))
            }

            // The flag is stored after the notification, and the activeRenderer setter also clears
            // it.
            responsiveSelectionEnabled = enabled
        }

    override var syncMediaPlayer: SyncMediaPlayer? = null
        set(player) {
            // Only null or a DefaultSyncMediaPlayer is accepted. Any other implementation throws
            // IllegalArgumentException before the field changes.
            require(player == null || player is DefaultSyncMediaPlayer) { "this player instance was not created by Telnetro ReadingSystemEngine" }

            field = player

            // Assigning null sends a null player id, which detaches any player from the view.
            viewChannel.send(ViewOutgoingNotification.SetSyncMediaPlayer((player as? DefaultSyncMediaPlayer)?.playerId))
        }
}
