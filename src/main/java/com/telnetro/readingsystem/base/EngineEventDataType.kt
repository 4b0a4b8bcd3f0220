/*
 * Converts each engine event type to and from the exact name used for it in JSON. serialize writes
 * the constant's value as a bare JSON string. parse reads a node's text and looks it up in a map
 * that is built on first use from every constant's value. Any text that matches no value throws
 * IOException, so an event name not listed here stops parsing instead of being skipped.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * value is the name written and expected on the wire, so changing it changes both output and
 * accepted input, while renaming the Kotlin constant changes neither.
 */
enum class EngineEventDataType(val value: kotlin.String) {

    ACTIVE_GESTURE_TYPE_CHANGED("activeGestureTypeChanged"),
    ACTIVE_RENDERER_CHANGED("activeRendererChanged"),
    ACTIVE_TRANSFORM_CHANGED("activeTransformChanged"),
    ANNOTATION_CLICK("annotationClick"),
    ANNOTATION_CONTEXT_MENU("annotationContextMenu"),
    ANNOTATION_INTERSECTING_VISIBLE_RANGE("annotationIntersectingVisibleRange"),
    ANNOTATION_OUTSIDE_VISIBLE_RANGE("annotationOutsideVisibleRange"),
    ANNOTATION_POINTER_ENTER("annotationPointerEnter"),
    ANNOTATION_POINTER_LEAVE("annotationPointerLeave"),
    CAN_PERFORM_GO_TO_CHANGED("canPerformGoToChanged"),
    CAN_PERFORM_NEXT_CHANGED("canPerformNextChanged"),
    CAN_PERFORM_PREVIOUS_CHANGED("canPerformPreviousChanged"),
    /**
     * These entries use all-lowercase names, unlike the camel-case ones around them, and lookup is
     * case-sensitive: "dblclick" parses to DBLCLICK but "dblClick" throws.
     */
    CLICK("click"),
    CONTENT_POSITION_TIMELINE_CREATE_PROGRESS("contentPositionTimelineCreateProgress"),
    DBLCLICK("dblclick"),
    KEYDOWN("keydown"),
    KEYUP("keyup"),
    LICENSE_READING_SESSION_BLOCKED("licenseReadingSessionBlocked"),
    LICENSE_READING_SESSION_CONTINUED("licenseReadingSessionContinued"),
    LICENSE_READING_SESSION_OFFLINE("licenseReadingSessionOffline"),
    LICENSE_READING_SESSION_PENDING("licenseReadingSessionPending"),
    LICENSE_READING_SESSION_STARTED("licenseReadingSessionStarted"),
    MEDIA_ELEMENT_CURRENT_TIME_CHANGED("mediaElementCurrentTimeChanged"),
    MEDIA_ELEMENT_INSIDE_VISIBLE_PAGES("mediaElementInsideVisiblePages"),
    MEDIA_ELEMENT_OUTSIDE_VISIBLE_PAGES("mediaElementOutsideVisiblePages"),
    MEDIA_ELEMENT_PAUSED("mediaElementPaused"),
    MEDIA_ELEMENT_PLAY("mediaElementPlay"),
    MEDIA_ELEMENT_READY("mediaElementReady"),
    MEDIA_ELEMENT_SEEKED("mediaElementSeeked"),
    MEDIA_ELEMENT_WAITING("mediaElementWaiting"),
    NAVIGATION_ENDED("navigationEnded"),
    NAVIGATION_INTENT("navigationIntent"),
    NAVIGATION_STARTED("navigationStarted"),
    OFFSCREEN_CONTENT_RENDERED("offscreenContentRendered"),
    OFFSCREEN_CONTENT_RENDERING("offscreenContentRendering"),
    PAGE_PROGRESSION_TIMELINE_RECALCULATED("pageProgressionTimelineRecalculated"),
    PAGE_PROGRESSION_TIMELINE_RECALCULATING("pageProgressionTimelineRecalculating"),
    PAGE_PROGRESSION_TIMELINE_VISIBLE_RANGE_CHANGED("pageProgressionTimelineVisibleRangeChanged"),
    POINTERCANCEL("pointercancel"),
    POINTERDOWN("pointerdown"),
    POINTERMOVE("pointermove"),
    POINTERUP("pointerup"),
    READER_DOCUMENT_LOADED("readerDocumentLoaded"),
    READER_DOCUMENT_UNLOADED("readerDocumentUnloaded"),
    READER_VIEW_STATE_DATA_CHANGED("readerViewStateDataChanged"),
    READING_POSITION_CHANGED("readingPositionChanged"),
    RENDERER_SCROLL_CANCELED("rendererScrollCanceled"),
    RENDERER_SCROLL_ENDED("rendererScrollEnded"),
    RENDERER_SCROLL_HEIGHT_CHANGED("rendererScrollHeightChanged"),
    RENDERER_SCROLL_STARTED("rendererScrollStarted"),
    RENDERER_TRANSITION_ENDED("rendererTransitionEnded"),
    RENDERER_TRANSITION_STARTED("rendererTransitionStarted"),
    SELECTION_CHANGED("selectionChanged"),
    SWIPE_NAVIGATION_GESTURE_PROGRESS("swipeNavigationGestureProgress"),
    SYNC_MEDIA_END_REACHED("syncMediaEndReached"),
    SYNC_MEDIA_ERROR("syncMediaError"),
    SYNC_MEDIA_PAUSED("syncMediaPaused"),
    SYNC_MEDIA_PLAY("syncMediaPlay"),
    SYNC_MEDIA_RANGE_END_REACHED("syncMediaRangeEndReached"),
    SYNC_MEDIA_RANGE_REMOVED("syncMediaRangeRemoved"),
    SYNC_MEDIA_READER_VIEW_SYNCHRONIZATION_STATE_CHANGED("syncMediaReaderViewSynchronizationStateChanged"),
    SYNC_MEDIA_READY("syncMediaReady"),
    SYNC_MEDIA_SEEKED("syncMediaSeeked"),
    SYNC_MEDIA_SEEKING("syncMediaSeeking"),
    SYNC_MEDIA_SEGMENT_ACTIVE("syncMediaSegmentActive"),
    SYNC_MEDIA_SEGMENT_DURATION_CHANGED("syncMediaSegmentDurationChanged"),
    SYNC_MEDIA_SEGMENT_FINISHED("syncMediaSegmentFinished"),
    SYNC_MEDIA_TIMELINE_CREATE_PROGRESS("syncMediaTimelineCreateProgress"),
    SYNC_MEDIA_TIMELINE_POSITION_CHANGED("syncMediaTimelinePositionChanged"),
    SYNC_MEDIA_WAITING("syncMediaWaiting"),
    VISIBLE_CONTENT_RENDERED("visibleContentRendered"),
    VISIBLE_CONTENT_RENDERING("visibleContentRendering"),
    VISIBLE_PAGES_CHANGED("visiblePagesChanged"),
    VISIBLE_RANGE_CHANGED("visibleRangeChanged");

    /**
     * Writes only the string value, for example CLICK as "click", so the caller must already have
     * written the field name or be inside an array.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {

        /**
         * Built once, on first access to parse, by iterating the constants in declaration order.
         * If two constants shared a value, the later one would replace the earlier. Every value
         * listed here is distinct, so each constant gets its own key, for example "syncMediaPlay"
         * to SYNC_MEDIA_PLAY.
         */
        private val valueMapper: Map<kotlin.String, EngineEventDataType> by lazy {
            val map = HashMap<kotlin.String, EngineEventDataType>()
            enumValues<EngineEventDataType>().forEach {
                map[it.value] = it
            }
            map
        }

        /**
         * The node is read through asText, so a numeric node such as 5 is looked up as "5". That
         * matches no constant and throws, and the message includes the node's JSON text.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode) =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventDataType: '$node'")

    }
}
