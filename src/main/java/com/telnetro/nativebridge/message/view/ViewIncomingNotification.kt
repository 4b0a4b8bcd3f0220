/*
 * Defines the messages that travel from the view to the native side as a closed set of
 * notification types. Each type can write itself to a Jackson stream and rebuild itself from a
 * parsed tree. Writing goes through serialize: the base message writes its fields first, then the
 * subclass appends its own by name. Nested data objects are wrapped in a start and end object
 * pair, because their own serialize writes fields only. Reading goes through each companion parse,
 * which looks fields up by name, so field order on the wire does not matter. A missing required
 * property, or a wrapped field that arrives as anything but a JSON object, becomes an IOException;
 * scalars are read with Jackson's lenient coercions.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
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
import java.io.IOException

/**
 * Notifications the view sends to the native side; TelnetroView hands each one to the session
 * channel's view event listener. Each subclass has a fixed type string and parses the fields its
 * serialize writes.
 */
sealed class ViewIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds nothing to the base output. Every subclass below calls it through super before its own
     * fields, so the base fields always come first in the object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * The whole view state, with one flag per part that changed since the previous notification.
     * activeRendererId is null while the view has no active renderer.
     */
    class ModelStateDataChanged(
        val viewData: ReaderViewStateData,
        val activeRendererId: Int?,
        val readingPositionChanged: Boolean,
        val activeTransformChanged: Boolean,
        val visiblePagesChanged: Boolean,
        val visibleRangeChanged: Boolean,
    ) : ViewIncomingNotification("IViewModelStateDataChangedNotification") {
        /**
         * Writes viewData as a nested object, then activeRendererId, then the four change flags.
         * Every write here is a named field, so the generator must already be inside an open JSON
         * object when this is called, or Jackson rejects the first writeFieldName.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("viewData")
            generator.writeStartObject()
            viewData.serialize(generator)
            generator.writeEndObject()
            // A null id is written as an explicit null rather than left out. That way the field
            // appears in every serialized ModelStateDataChanged, whichever value it holds.
            if (activeRendererId != null) {
                generator.writeFieldName("activeRendererId")
                generator.writeNumber(activeRendererId)
            } else {
                generator.writeNullField("activeRendererId")
            }
            generator.writeFieldName("readingPositionChanged")
            generator.writeBoolean(readingPositionChanged)
            generator.writeFieldName("activeTransformChanged")
            generator.writeBoolean(activeTransformChanged)
            generator.writeFieldName("visiblePagesChanged")
            generator.writeBoolean(visiblePagesChanged)
            generator.writeFieldName("visibleRangeChanged")
            generator.writeBoolean(visibleRangeChanged)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ModelStateDataChanged {
                val viewDataNode = node["viewData"] ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'viewData'")
                // A present viewData of the wrong kind, such as an array or a string, is rejected
                // here. ReaderViewStateData.parse accepts only an ObjectNode.
                if (viewDataNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewStateData. Actual: $viewDataNode")
                }
                val viewData = ReaderViewStateData.parse(viewDataNode)
                val activeRendererIdNode = node["activeRendererId"]
                // Absent and explicit null both give null. Any other node goes through asInt, so 2
                // gives 2, 2.9 truncates to 2, and a non-numeric string gives 0 rather than an
                // error.
                val activeRendererId: Int? = if (activeRendererIdNode == null || activeRendererIdNode.isNull) {
                    null
                } else {
                    activeRendererIdNode.asInt()
                }
                val readingPositionChangedNode = node["readingPositionChanged"] ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'readingPositionChanged'")
                // The flags are checked only for presence. asBoolean turns an explicit null or the
                // number 0 into false, while a non-zero number or the text "true" gives true.
                val readingPositionChanged = readingPositionChangedNode.asBoolean()
                val activeTransformChangedNode = node["activeTransformChanged"] ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeTransformChanged'")
                val activeTransformChanged = activeTransformChangedNode.asBoolean()
                val visiblePagesChangedNode = node["visiblePagesChanged"] ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visiblePagesChanged'")
                val visiblePagesChanged = visiblePagesChangedNode.asBoolean()
                val visibleRangeChangedNode = node["visibleRangeChanged"] ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visibleRangeChanged'")
                val visibleRangeChanged = visibleRangeChangedNode.asBoolean()
                // Arguments follow the constructor's declaration order. The four Boolean flags
                // share a type, so swapping two of them would still compile but would report the
                // wrong part as changed.
                return ModelStateDataChanged(viewData, activeRendererId, readingPositionChanged, activeTransformChanged, visiblePagesChanged, visibleRangeChanged)
            }
        }
    }

    /**
     * Carries one mouse event as a single field, mouseEngineEvent, whose value is a nested object
     * holding whatever MouseEngineEventData.serialize writes.
     */
    class MouseEngineEvent(
        val mouseEngineEvent: MouseEngineEventData,
    ) : ViewIncomingNotification("IViewMouseEngineEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mouseEngineEvent")
            // The start and end object calls are made here, not by MouseEngineEventData.serialize,
            // so that method must write fields only. Its parse receives exactly this inner object.
            generator.writeStartObject()
            mouseEngineEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MouseEngineEvent {
                // A missing field or a non-object value throws before MouseEngineEventData.parse
                // is reached. Errors raised inside the nested parse are not caught here and
                // propagate to the caller.
                val mouseEngineEventNode = node["mouseEngineEvent"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEvent: 'mouseEngineEvent'")
                if (mouseEngineEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $mouseEngineEventNode")
                }
                val mouseEngineEvent = MouseEngineEventData.parse(mouseEngineEventNode)
                return MouseEngineEvent(mouseEngineEvent)
            }
        }
    }

    /**
     * Same wrapper shape as MouseEngineEvent, with the nested object under the field name
     * pointerEngineEvent.
     */
    class PointerEngineEvent(
        val pointerEngineEvent: PointerEngineEventData,
    ) : ViewIncomingNotification("IViewPointerEngineEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pointerEngineEvent")
            generator.writeStartObject()
            pointerEngineEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PointerEngineEvent {
                val pointerEngineEventNode = node["pointerEngineEvent"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEvent: 'pointerEngineEvent'")
                if (pointerEngineEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PointerEngineEventData. Actual: $pointerEngineEventNode")
                }
                val pointerEngineEvent = PointerEngineEventData.parse(pointerEngineEventNode)
                return PointerEngineEvent(pointerEngineEvent)
            }
        }
    }

    /**
     * Carries the finished timeline as a nested object. Compare
     * PageProgressionTimelineRecalculating below, which carries only a progress number.
     */
    class PageProgressionTimelineRecalculated(
        val pageProgressionTimeline: PageProgressionTimelineData,
    ) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pageProgressionTimeline")
            generator.writeStartObject()
            pageProgressionTimeline.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculated {
                // The nested timeline must be present and an object; anything else stops the parse
                // with an IOException naming PageProgressionTimelineData.
                val pageProgressionTimelineNode = node["pageProgressionTimeline"] ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculated: 'pageProgressionTimeline'")
                if (pageProgressionTimelineNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineData. Actual: $pageProgressionTimelineNode")
                }
                val pageProgressionTimeline = PageProgressionTimelineData.parse(pageProgressionTimelineNode)
                return PageProgressionTimelineRecalculated(pageProgressionTimeline)
            }
        }
    }

    /**
     * Carries a bare progress number. Nothing here checks its range, so any double the sender
     * writes is passed through unchanged.
     */
    class PageProgressionTimelineRecalculating(
        val progress: Double,
    ) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("progress")
            generator.writeNumber(progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculating {
                val progressNode = node["progress"] ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculating: 'progress'")
                // asDouble coerces rather than rejects. The integer 1 becomes 1.0, numeric text
                // such as "0.25" becomes 0.25, and an explicit null or other text becomes 0.0.
                val progress = progressNode.asDouble()
                return PageProgressionTimelineRecalculating(progress)
            }
        }
    }

    /**
     * Carries only the visible part of the timeline, as a nested PageProgressionTimelineRangeData
     * object under visibleRange.
     */
    class PageProgressionTimelineVisibleRangeChanged(
        val visibleRange: PageProgressionTimelineRangeData,
    ) : ViewIncomingNotification("IViewPageProgressionTimelineVisibleRangeChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("visibleRange")
            generator.writeStartObject()
            visibleRange.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineVisibleRangeChanged {
                // Both failures, a missing visibleRange and one that is not an object, surface as
                // IOException before the range parser runs.
                val visibleRangeNode = node["visibleRange"] ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineVisibleRangeChanged: 'visibleRange'")
                if (visibleRangeNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: $visibleRangeNode")
                }
                val visibleRange = PageProgressionTimelineRangeData.parse(visibleRangeNode)
                return PageProgressionTimelineVisibleRangeChanged(visibleRange)
            }
        }
    }

    /**
     * Wraps one SelectionChangedEngineEventData under selectionChangedEvent, nested as an object
     * like the other engine events.
     */
    class SelectionChanged(
        val selectionChangedEvent: SelectionChangedEngineEventData,
    ) : ViewIncomingNotification("IViewSelectionChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("selectionChangedEvent")
            generator.writeStartObject()
            selectionChangedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SelectionChanged {
                // A missing selectionChangedEvent throws with the property named; a non-object
                // value throws with the value printed in the message.
                val selectionChangedEventNode = node["selectionChangedEvent"] ?: throw IOException("JsonParser: Property missing when parsing SelectionChanged: 'selectionChangedEvent'")
                if (selectionChangedEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SelectionChangedEngineEventData. Actual: $selectionChangedEventNode")
                }
                val selectionChangedEvent = SelectionChangedEngineEventData.parse(selectionChangedEventNode)
                return SelectionChanged(selectionChangedEvent)
            }
        }
    }

    /**
     * Wraps a NavigationIntentEngineEventData under navigationIntentEvent.
     */
    class NavigationIntent(
        val navigationIntentEvent: NavigationIntentEngineEventData,
    ) : ViewIncomingNotification("IViewNavigationIntentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationIntentEvent")
            generator.writeStartObject()
            navigationIntentEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationIntent {
                val navigationIntentEventNode = node["navigationIntentEvent"] ?: throw IOException("JsonParser: Property missing when parsing NavigationIntent: 'navigationIntentEvent'")
                if (navigationIntentEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationIntentEngineEventData. Actual: $navigationIntentEventNode")
                }
                // Only the object check happens here; the content of the intent is validated, if
                // at all, by NavigationIntentEngineEventData.parse.
                val navigationIntentEvent = NavigationIntentEngineEventData.parse(navigationIntentEventNode)
                return NavigationIntent(navigationIntentEvent)
            }
        }
    }

    /**
     * Wraps a NavigationEndedEngineEventData under navigationEndedEvent. It mirrors
     * NavigationStartedEngineEvent below, which uses its own field name.
     */
    class NavigationEndedEngineEvent(
        val navigationEndedEvent: NavigationEndedEngineEventData,
    ) : ViewIncomingNotification("IViewNavigationEndedEngineEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationEndedEvent")
            generator.writeStartObject()
            navigationEndedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationEndedEngineEvent {
                val navigationEndedEventNode = node["navigationEndedEvent"] ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEvent: 'navigationEndedEvent'")
                if (navigationEndedEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationEndedEngineEventData. Actual: $navigationEndedEventNode")
                }
                val navigationEndedEvent = NavigationEndedEngineEventData.parse(navigationEndedEventNode)
                return NavigationEndedEngineEvent(navigationEndedEvent)
            }
        }
    }

    /**
     * Wraps a NavigationStartedEngineEventData under navigationStartedEvent.
     */
    class NavigationStartedEngineEvent(
        val navigationStartedEvent: NavigationStartedEngineEventData,
    ) : ViewIncomingNotification("IViewNavigationStartedEngineEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationStartedEvent")
            generator.writeStartObject()
            navigationStartedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationStartedEngineEvent {
                val navigationStartedEventNode = node["navigationStartedEvent"] ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEvent: 'navigationStartedEvent'")
                if (navigationStartedEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationStartedEngineEventData. Actual: $navigationStartedEventNode")
                }
                val navigationStartedEvent = NavigationStartedEngineEventData.parse(navigationStartedEventNode)
                return NavigationStartedEngineEvent(navigationStartedEvent)
            }
        }
    }

    /**
     * This subclass and several below it put the nested object under the generic field name event.
     * The field name therefore no longer tells the payload type; the subclass alone decides which
     * nested parser reads it.
     */
    class ActiveGestureTypeChanged(
        val event: ActiveGestureTypeChangedEngineEventData,
    ) : ViewIncomingNotification("IViewActiveGestureTypeChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ActiveGestureTypeChanged {
                // The error text names ActiveGestureTypeChanged, which tells apart failures from
                // the other parsers that read a field also called event.
                val eventNode = node["event"] ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChanged: 'event'")
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ActiveGestureTypeChangedEngineEventData. Actual: $eventNode")
                }
                val event = ActiveGestureTypeChangedEngineEventData.parse(eventNode)
                return ActiveGestureTypeChanged(event)
            }
        }
    }

    /**
     * Wraps a KeyboardEngineEventData under event, nested as an object.
     */
    class KeyboardEngineEvent(
        val event: KeyboardEngineEventData,
    ) : ViewIncomingNotification("IViewKeyboardEngineEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): KeyboardEngineEvent {
                val eventNode = node["event"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEvent: 'event'")
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing KeyboardEngineEventData. Actual: $eventNode")
                }
                val event = KeyboardEngineEventData.parse(eventNode)
                return KeyboardEngineEvent(event)
            }
        }
    }

    /**
     * The scroll event that carries data, as a RendererScrollEngineEventData under event. Its
     * field name differs from RendererScrollEvent, which uses eventType.
     */
    class RendererScrollEndedEvent(
        val event: RendererScrollEngineEventData,
    ) : ViewIncomingNotification("IViewRendererScrollEndedEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RendererScrollEndedEvent {
                // event must be present and an object. The check runs before
                // RendererScrollEngineEventData.parse, which takes an ObjectNode.
                val eventNode = node["event"] ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEndedEvent: 'event'")
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererScrollEngineEventData. Actual: $eventNode")
                }
                val event = RendererScrollEngineEventData.parse(eventNode)
                return RendererScrollEndedEvent(event)
            }
        }
    }

    /**
     * Only says that a renderer scroll started or was canceled; the ended event carries the data.
     */
    class RendererScrollEvent(
        val eventType: ViewRendererScrollEventNotificationEventType,
    ) : ViewIncomingNotification("IViewRendererScrollEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // eventType is written straight after its field name, with no start or end object. Its
            // own serialize must therefore emit exactly one value, or the enclosing object ends up
            // malformed.
            generator.writeFieldName("eventType")
            eventType.serialize(generator)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RendererScrollEvent {
                val eventTypeNode = node["eventType"] ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEvent: 'eventType'")
                // The node is passed on without an object check, unlike the wrapped fields above,
                // because eventType is written as a plain value. Handling of any value it does not
                // recognise is left to ViewRendererScrollEventNotificationEventType.parse.
                val eventType = ViewRendererScrollEventNotificationEventType.parse(eventTypeNode)
                return RendererScrollEvent(eventType)
            }
        }
    }

    /**
     * Wraps a PublicationMediaElementEngineEventData under event.
     */
    class MediaElementEvent(
        val event: PublicationMediaElementEngineEventData,
    ) : ViewIncomingNotification("IViewMediaElementEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MediaElementEvent {
                // A missing event field and a non-object value both throw IOException before the
                // media element parser runs.
                val eventNode = node["event"] ?: throw IOException("JsonParser: Property missing when parsing MediaElementEvent: 'event'")
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationMediaElementEngineEventData. Actual: $eventNode")
                }
                val event = PublicationMediaElementEngineEventData.parse(eventNode)
                return MediaElementEvent(event)
            }
        }
    }

    /**
     * Wraps a SwipeNavigationGestureProgressEngineEventData under event. It is the last of the
     * subclasses that use that generic field name.
     */
    class SwipeNavigationGestureProgress(
        val event: SwipeNavigationGestureProgressEngineEventData,
    ) : ViewIncomingNotification("IViewSwipeNavigationGestureProgressNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SwipeNavigationGestureProgress {
                // Same checks as the other wrappers: present, then an object, then the nested
                // parse.
                val eventNode = node["event"] ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgress: 'event'")
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SwipeNavigationGestureProgressEngineEventData. Actual: $eventNode")
                }
                val event = SwipeNavigationGestureProgressEngineEventData.parse(eventNode)
                return SwipeNavigationGestureProgress(event)
            }
        }
    }
}
