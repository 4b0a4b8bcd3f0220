package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException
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
import geometry.ViewportPoint

/**
 * ReaderView is responsible for rendering the current content and managing the transformations, options
 * and user interactions.
 */
public interface ReaderView {

    /**
     * The option configuration object.
     */
    public var options: ReaderViewOptions

    /**
     * True if reader view is at the start of the publication.
     */
    public val atStart: Boolean

    /**
     * True if reader view is at the end of the publication.
     */
    public val atEnd: Boolean

    /**
     * Sets the margins of the reader view.
     */
    public fun setMargins(
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0,
    )

    /**
     * Visible content rectangles for the given locator.
     */
    public suspend fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData,
        locator: SimpleLocatorData? = null,
        options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
    ): Any?

    /**
     * Visible content rectangles for the given locator.
     */
    public fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData,
        locator: SimpleLocatorData? = null,
        options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
        onSuccess: (VisibleContentRectsResultData) -> Unit,
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Creates a ReaderViewAnnotationLayer attached to the ReaderView.
     */
    public fun createAnnotationLayer(): ReaderViewAnnotationLayer

    /**
     * Destroys the given annotation layer.
     */
    public fun destroyAnnotationLayer(layer: ReaderViewAnnotationLayer)

    /**
     * The ScrollState of the reader view.
     */
    public val scrollState: ReaderViewScrollStateData?

    /**
     * The TransformManager of the reader view.
     */
    public val transformManager: ReaderViewTransformManager

    /**
     * The active renderer of the reader view.
     */
    public var activeRenderer: Renderer?

    /**
     * The gesture types that are allowed on the reader view.
     */
    public var allowedGestureTypes: List<ReaderViewGestureType>

    /**
     * The annotation layers of the reader view.
     */
    public val annotationLayers: List<ReaderViewAnnotationLayer>

    /**
     * True if visible content is currently being rendered.
     */
    public val visibleContentRendering: Boolean

    /**
     * True if the reader view is rendering content that is currently not being displayed to the user.
     */
    public val offScreenContentRendering: Boolean

    /**
     * The ReadingPositionChanged state of the reader view
     */
    public val readingPosition: SimpleLocatorData?

    /**
     * The PageProgressionDirection of the reader view
     */
    public val pageProgressionDirection: ReaderViewPageProgressionDirection?

    /**
     * The ReadingRangeChanged state of the reader view
     */
    public val visibleRange: SimpleLocatorData?

    /**
     * The VisiblePagesChanged state of the reader view
     */
    public val visiblePages: List<VisiblePageData>

    /**
     * The active navigation action.
     */
    public val activeNavigationAction: NavigationAction?

    /**
     * The active gesture type.
     */
    public val activeGestureType: ReaderViewGestureType?

    /**
     * True if it is possible to navigate with goTo.
     */
    public val canPerformGoTo: Boolean

    /**
     * True if it is possible to perform navigation to the previous part of the publication.
     */
    public val canPerformPrevious: Boolean

    /**
     * True if it is possible to perform navigation to the next part of the publication.
     */
    public val canPerformNext: Boolean

    /**
     * True if content selection is enabled.
     */
    public var contentSelectionEnabled: Boolean

    /**
     * Clears the current content selection.
     */
    public fun clearContentSelection()

    /**
     * True if scripted event handlers of content documents are enabled.
     */
    public var scriptedContentDocumentEventHandlersEnabled: Boolean

    /**
     * True if responsive renderer selection is enabled.
     */
    public var responsiveRendererSelectionEnabled: Boolean

    /**
     * True if the reader view refreshes when it is resized.
     */
    public var refreshOnResizeEnabled: Boolean

    /**
     * ReaderDocuments currently loaded to ReaderView.
     */
    public var readerDocuments: List<ReaderDocument>

    /**
     * Renderers added to ReaderView.
     */
    public val renderers: List<Renderer>

    /**
     * SyncMediaPlayer to handle synchronized media playback.
     */
    public var syncMediaPlayer: SyncMediaPlayer?

    /**
     * Refresh the ReaderView.
     */
    public fun refresh(force: Boolean = false)

    /**
     * Add a new Renderer.
     */
    public fun addRenderer(
        renderer: Renderer,
        name: String? = null,
    )

    /**
     * Remove a Renderer.
     */
    public fun removeRenderer(renderer: Renderer)

    /**
     * The PageProgressionTimeline of the reader view.
     */
    public val pageProgressionTimeline: PageProgressionTimeline?

    /**
     * Navigates to the previous part of the publication.
     */
    public suspend fun previous(): TelnetroResult<Unit>

    /**
     * Navigates to the previous part of the publication.
     */
    public fun previous(
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Navigates to the start of the publication.
     */
    public suspend fun goToStart(): TelnetroResult<Unit>

    /**
     * Navigates to the start of the publication.
     */
    public fun goToStart(
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Navigates to the next part of the publication.
     */
    public suspend fun next(): TelnetroResult<Unit>

    /**
     * Navigates to the next part of the publication.
     */
    public fun next(
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Scrolls the content by the given length.
     */
    public suspend fun scrollBy(length: ViewportPoint): TelnetroResult<Boolean>

    /**
     * Scrolls the content by the given length.
     */
    public fun scrollBy(
        length: ViewportPoint,
        onSuccess: (Boolean) -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Navigates to a location in the publication.
     */
    public suspend fun goTo(
        locator: SimpleLocatorData,
    ): TelnetroResult<Unit>

    /**
     * Navigates to a location in the publication.
     */
    public fun goTo(
        locator: SimpleLocatorData,
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Navigates to a location in the publication.
     */
    public suspend fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions,
    ): TelnetroResult<Unit>

    /**
     * Navigates to a location in the publication.
     */
    public fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions,
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Add on visible content changed listener.
     */
    public fun addOnVisibleContentChangedListener(
        onVisibleContentChangedListener: OnVisibleContentChangedListener,
    )

    /**
     * Remove on visible content changed listener.
     */
    public fun removeOnVisibleContentChangedListener(
        onVisibleContentChangedListener: OnVisibleContentChangedListener,
    )

    /**
     * Add on navigation state changed listener.
     */
    public fun addOnNavigationStateChangedListener(
        onNavigationStateChangedListener: OnNavigationStateChangedListener,
    )

    /**
     * Remove on navigation state changed listener.
     */
    public fun removeOnNavigationStateChangedListener(
        onNavigationStateChangedListener: OnNavigationStateChangedListener,
    )

    /**
     * Add on reading position changed listener.
     */
    public fun addOnReadingPositionChangedListener(
        onReadingPositionChangedListener: OnReadingPositionChangedListener,
    )

    /**
     * Remove on reading position changed listener.
     */
    public fun removeOnReadingPositionChangedListener(
        onReadingPositionChangedListener: OnReadingPositionChangedListener,
    )

    /**
     * Add on active gesture type changed listener.
     */
    public fun addOnActiveGestureTypeChangedListener(
        onActiveGestureTypeChangedListener: OnActiveGestureTypeChangedListener,
    )

    /**
     * Remove on active gesture type changed listener.
     */
    public fun removeOnActiveGestureTypeChangedListener(
        onActiveGestureTypeChangedListener: OnActiveGestureTypeChangedListener,
    )

    /**
     * Add on selection changed listener.
     */
    public fun addOnSelectionChangedListener(
        onSelectionChangedListener: OnSelectionChangedListener,
    )

    /**
     * Remove on selection changed listener.
     */
    public fun removeOnSelectionChangedListener(
        onSelectionChangedListener: OnSelectionChangedListener,
    )

    /**
     * Add on pointer event listener.
     */
    public fun addOnPointerEventListener(
        onPointerEventListener: OnPointerEventListener,
    )

    /**
     * Remove on pointer event listener.
     */
    public fun removeOnPointerEventListener(
        onPointerEventListener: OnPointerEventListener,
    )

    /**
     * Add on keyboard event listener.
     */
    public fun addOnKeyboardEventListener(
        onKeyboardEventListener: OnKeyboardEventListener,
    )

    /**
     * Remove on keyboard event listener.
     */
    public fun removeOnKeyboardEventListener(
        onKeyboardEventListener: OnKeyboardEventListener,
    )

    /**
     * Add media element event listener.
     */
    public fun addOnMediaElementEventListener(
        onMediaElementEventListener: OnMediaElementEventListener,
    )

    /**
     * Remove media element event listener.
     */
    public fun removeOnMediaElementEventListener(
        onMediaElementEventListener: OnMediaElementEventListener,
    )

    /**
     * Add on mouse event listener.
     */
    public fun addOnMouseEventListener(
        onMouseEventListener: OnMouseEventListener,
    )

    /**
     * Remove on mouse event listener.
     */
    public fun removeOnMouseEventListener(
        onMouseEventListener: OnMouseEventListener,
    )

    /**
     * Add on navigation intent event listener.
     */
    public fun addOnNavigationIntentEventListener(
        onNavigationIntentEventListener: OnNavigationIntentEventListener,
    )

    /**
     * Remove on navigation intent event listener.
     */
    public fun removeOnNavigationIntentEventListener(
        onNavigationIntentEventListener: OnNavigationIntentEventListener,
    )

    /**
     * Add on page progression timeline event listener.
     */
    public fun addOnPageProgressionTimelineEventListener(
        onPageProgressionTimelineEventListener: OnPageProgressionTimelineEventListener,
    )

    /**
     * Remove on page progression timeline event listener.
     */
    public fun removeOnPageProgressionTimelineEventListener(
        onPageProgressionTimelineEventListener: OnPageProgressionTimelineEventListener,
    )

    /**
     * Add on active renderer changed listener.
     */
    public fun addOnActiveRendererChangedListener(
        onActiveRendererChangedListener: OnActiveRendererChangedListener,
    )

    /**
     * Remove on active renderer changed listener.
     */
    public fun removeOnActiveRendererChangedListener(
        onActiveRendererChangedListener: OnActiveRendererChangedListener,
    )

    /**
     * Add on can perform navigation changed listener.
     */
    public fun addOnCanPerformNavigationChangedListener(
        onCanPerformNavigationChangedListener: OnCanPerformNavigationChangedListener,
    )

    /**
     * Remove on can perform navigation changed listener.
     */
    public fun removeOnCanPerformNavigationChangedListener(
        onCanPerformNavigationChangedListener: OnCanPerformNavigationChangedListener,
    )

    /**
     * Add on rendering state changed listener.
     */
    public fun addOnRenderingStateChangedListener(
        onRenderingStateChangedListener: OnRenderingStateChangedListener,
    )

    /**
     * Remove on rendering state changed listener.
     */
    public fun removeOnRenderingStateChangedListener(
        onRenderingStateChangedListener: OnRenderingStateChangedListener,
    )

    /**
     * Add on renderer scroll event listener.
     */
    public fun addOnRendererScrollEventListener(
        onRendererScrollEventListener: OnRendererScrollEventListener,
    )

    /**
     * Remove on renderer scroll event listener.
     */
    public fun removeOnRendererScrollEventListener(
        onRendererScrollEventListener: OnRendererScrollEventListener,
    )

    /**
     * Add on active transform changed listener.
     */
    public fun addOnActiveTransformChangedListener(
        onActiveTransformChangedListener: OnActiveTransformChangedListener,
    )

    /**
     * Remove on active transform changed listener.
     */
    public fun removeOnActiveTransformChangedListener(
        onActiveTransformChangedListener: OnActiveTransformChangedListener,
    )

    /**
     * Add on swipe navigation progress changed listener.
     */
    public fun addOnSwipeNavigationGestureProgressChangedListener(
        onSwipeNavigationGestureProgressChangedListener: OnSwipeNavigationGestureProgressChangedListener,
    )

    /**
     * Remove on swipe navigation progress changed listener.
     */
    public fun removeOnSwipeNavigationGestureProgressChangedListener(
        onSwipeNavigationGestureProgressChangedListener: OnSwipeNavigationGestureProgressChangedListener,
    )

    /**
     * Add custom CSS to the content documents.
     */
    public fun addCustomCss(cssContent: String)

    /**
     * Focuses the ReaderView on the reading position.
     */
    public suspend fun focusOnReadingPosition(options: FocusOnReadingPositionOptions): Any?
    /**
     * Focuses the ReaderView on the reading position.
     */
    public fun focusOnReadingPosition(
        options: FocusOnReadingPositionOptions,
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {},
    )

    /**
     * Sets custom content on the content loading screen.
     */
    public fun setContentOnLoading(content: String?)

    /**
     * Sets custom content on the error screen displayed if the active renderer is missing
     */
    public fun setContentOnActiveRendererMissing(content: String?)

    /**
     * Sets custom content on the error screen displayed if the Document could not be loaded.
     */
    public fun setContentOnLoadError(title: String?, detailedErrors: String?)

    /**
     * Sets custom content on the screen displayed when the license grace period has expired
     */
    public fun setContentOnLicenseGracePeriodExpired(content: String?)

    /**
     * Sets custom content on the screen displayed when the page is empty
     */
    public fun setContentOnEmptyPage(content: String?)
}
