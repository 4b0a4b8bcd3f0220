package app.state

import com.telnetro.readingsystem.base.ReaderViewStateData

/**
 * The reader view's state before the engine has reported one: nothing to navigate, no reading
 * position, and the switches on as ReaderViewImpl starts them.
 */
fun createReaderViewState(): ReaderViewStateData = ReaderViewStateData(
    activeGestureType = null,
    activeNavigationAction = null,
    activeTransform = null,
    allowedGestureTypes = emptyList(),
    atEnd = false,
    atStart = false,
    canPerformGoTo = false,
    canPerformNext = false,
    canPerformPrevious = false,
    canTransform = false,
    contentSelectionEnabled = true,
    destroyed = false,
    offscreenContentRendering = false,
    pageProgressionDirection = null,
    readingPosition = null,
    responsiveRendererSelectionEnabled = true,
    scriptedContentDocumentEventHandlersEnabled = true,
    scrollState = null,
    visibleContentRendering = false,
    visiblePages = emptyList(),
    visibleRange = null,
)
