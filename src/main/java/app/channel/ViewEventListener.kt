/*
 * Declares the callbacks through which the page's view notifications reach the reader view, one
 * method for each kind of notification. Every method returns Unit, so a listener can only react
 * and never answers the page. Which of them fire, and in what order, is decided by whoever calls
 * them.
 */
package app.channel

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.VisiblePageData

/**
 * Receives the view's notifications from the page (ReaderViewImpl), through the view channel.
 */
interface ViewEventListener {
    fun updateViewState(viewData: ReaderViewStateData)

    fun onActiveRendererIdSet(id: Int)

    fun onReadingPositionChanged(readingPosition: SimpleLocatorData)

    /**
     * The parameter is nullable, so implementations must accept null here.
     */
    fun onActiveTransformChanged(data: TransformData?)

    fun onVisiblePagesChanged(visiblePages: List<VisiblePageData>)

    /**
     * Takes a nullable locator, so implementations must handle null.
     */
    fun onVisibleRangeChanged(data: SimpleLocatorData?)

    fun onMouseEvent(mouseEngineEvent: MouseEngineEventData)

    fun onPointerEvent(pointerEngineEvent: PointerEngineEventData)

    /**
     * Paired with onPageProgressionTimelineRecalculating, which passes only a progress value; the
     * full timeline data arrives only through this method.
     */
    fun onPageProgressionTimelineRecalculated(timelineData: PageProgressionTimelineData)

    fun onPageProgressionTimelineRecalculating(progress: Double)

    fun onPageProgressionVisibleRangeChanged(rangeData: PageProgressionTimelineRangeData)

    fun onSelectionChanged(selectionChangedEvent: SelectionChangedEngineEventData)

    fun onNavigationIntent(navigationIntentEvent: NavigationIntentEngineEventData)

    fun onNavigationEnded(navigationEndedEvent: NavigationEndedEngineEventData)

    fun onNavigationStarted(navigationStartedEvent: NavigationStartedEngineEventData)

    fun onActiveGestureTypeChangedEvent(activeGestureEvent: ActiveGestureTypeChangedEngineEventData)

    fun onKeyboardEvent(event: KeyboardEngineEventData)

    /**
     * There are two scroll callbacks. This one takes the full engine event data, while
     * onRendererScrollNotification gets only an event type.
     */
    fun onRendererScrollEvent(event: RendererScrollEngineEventData)

    fun onRendererScrollNotification(eventType: ViewRendererScrollEventNotificationEventType)

    fun onMediaElementEvent(event: PublicationMediaElementEngineEventData)

    fun onSwipeNavigationGestureProgress(event: SwipeNavigationGestureProgressEngineEventData)
}
