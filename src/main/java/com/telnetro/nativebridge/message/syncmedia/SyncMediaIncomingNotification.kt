/*
 * Defines a fixed set of notifications, each with an integer playerId and a type string passed to
 * NativeBridgeMessage, and converts them to and from Jackson JSON. To write one, serialize runs
 * super.serialize first and then adds the subclass's own properties. Any engine event data goes
 * inside a JSON object that is opened and closed here and filled by that data type's own
 * serialize. To read one, each companion parse takes an ObjectNode that is already parsed, finds
 * properties by name, converts scalars with Jackson's lenient asInt and asBoolean, and passes
 * nested objects to the matching data type's parse. A missing property, or a non-object where an
 * object is expected, stops parsing with an IOException.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

@Suppress("unused")
internal sealed class SyncMediaIncomingNotification(type: String): NativeBridgeMessage(type) {
    /**
     * Pairs the playerId with error engine event data, which is written and read as a nested JSON
     * object under the key event.
     */
    internal class Error(val playerId: Int, val event: SyncMediaErrorEngineEventData): SyncMediaIncomingNotification("ISyncMediaErrorNotification") {
        /**
         * Writes only property names and values and no braces of its own. Jackson's writeFieldName
         * is valid only inside an object, so the caller must open the enclosing object before this
         * call and close it afterwards. super.serialize runs first, so anything the base class
         * writes comes before playerId.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            // The nested data's serialize also writes only its properties, so the braces around it
            // are written here. Without writeStartObject its fields would land in the outer
            // object. Without writeEndObject the output would be left unbalanced.
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Finds properties by name, so their order in the input does not matter and extra
             * unknown properties are ignored. The checks run in declaration order, so when both
             * properties are absent the error names playerId.
             */
            fun parse(node: ObjectNode): Error {
                // ObjectNode.get returns Kotlin null only when the key is absent. An explicit JSON
                // null arrives as a NullNode and passes this check.
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Error: 'playerId'")
                // asInt never throws. Non-numeric values such as a NullNode or the text "abc"
                // become 0, and numeric text like "7" becomes 7. A fractional 2.9 truncates to 2,
                // and a long such as 4294967297 narrows to 1.
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Error: 'event'")
                // Any non-object node is rejected here, including an array, a string or a
                // NullNode. The message includes the node's JSON text, so a null payload shows up
                // as Actual: null.
                val eventParsed = if (event is ObjectNode) SyncMediaErrorEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaErrorEngineEventData. Actual: $event")

                return Error(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Carries the same two integers as PlayEvent and writes them in the same order; the two differ
     * only in the type string given to the base class.
     */
    internal class PausedEvent(val playerId: Int, val pausedStateCounter: Int): SyncMediaIncomingNotification("ISyncMediaPausedEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
        }

        companion object {
            /**
             * Both integers go through asInt, so a missing key fails while a present key holding a
             * non-number becomes 0. For example, pausedStateCounter "x" parses as 0 with no error.
             */
            fun parse(node: ObjectNode): PausedEvent {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PausedEvent: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val pausedStateCounter = node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing PausedEvent: 'pausedStateCounter'")
                val pausedStateCounterParsed = pausedStateCounter.asInt()

                return PausedEvent(playerIdParsed, pausedStateCounterParsed)
            }
        }
    }
    /**
     * Has the same layout and parsing as PausedEvent. Neither parse reads a type string, so a node
     * of either kind parses under either class, and the caller decides which class to use.
     */
    internal class PlayEvent(val playerId: Int, val pausedStateCounter: Int): SyncMediaIncomingNotification("ISyncMediaPlayEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
        }

        companion object {
            fun parse(node: ObjectNode): PlayEvent {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing PlayEvent: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val pausedStateCounter = node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing PlayEvent: 'pausedStateCounter'")
                val pausedStateCounterParsed = pausedStateCounter.asInt()

                return PlayEvent(playerIdParsed, pausedStateCounterParsed)
            }
        }
    }
    /**
     * The widest notification here: it adds two booleans to playerId and pausedStateCounter and
     * nests range event data, writing them in constructor order.
     */
    internal class RangeEndReached(val playerId: Int, val pausedStateCounter: Int, val paused: Boolean, val rangeRemoved: Boolean, val eventData: SyncMediaRangeEngineEventData): SyncMediaIncomingNotification("ISyncMediaRangeEndReachedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
            generator.writeFieldName("paused")
            generator.writeBoolean(paused)
            generator.writeFieldName("rangeRemoved")
            generator.writeBoolean(rangeRemoved)
            generator.writeFieldName("eventData")
            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * All five properties are required. Each scalar is fetched and converted before the
             * next lookup, and the nested object is checked last.
             */
            fun parse(node: ObjectNode): RangeEndReached {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val pausedStateCounter = node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'pausedStateCounter'")
                val pausedStateCounterParsed = pausedStateCounter.asInt()
                val paused = node.get("paused") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'paused'")
                // asBoolean is lenient too. JSON true and the text "true" give true, and a nonzero
                // number gives true. false, 0, null and any other text give false, so "yes" parses
                // as false.
                val pausedParsed = paused.asBoolean()
                val rangeRemoved = node.get("rangeRemoved") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'rangeRemoved'")
                val rangeRemovedParsed = rangeRemoved.asBoolean()
                val eventData = node.get("eventData") ?: throw IOException("JsonParser: Property missing when parsing RangeEndReached: 'eventData'")
                // Range event data is parsed only after every scalar has been found. A missing
                // paused or rangeRemoved is therefore reported even when eventData is also
                // malformed.
                val eventDataParsed = if (eventData is ObjectNode) SyncMediaRangeEngineEventData.parse(eventData) else throw IOException("JsonParser: Expected an object when parsing SyncMediaRangeEngineEventData. Actual: $eventData")

                // The arguments are positional, and paused and rangeRemoved are both Boolean.
                // Reordering those constructor parameters would swap the two values without any
                // compile error.
                return RangeEndReached(playerIdParsed, pausedStateCounterParsed, pausedParsed, rangeRemovedParsed, eventDataParsed)
            }
        }
    }
    /**
     * Same as RangeEndReached without rangeRemoved. Both nest SyncMediaRangeEngineEventData, so
     * that type's serialize and parse serve two notifications.
     */
    internal class RangeRemoved(val playerId: Int, val pausedStateCounter: Int, val paused: Boolean, val eventData: SyncMediaRangeEngineEventData): SyncMediaIncomingNotification("ISyncMediaRangeRemovedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("pausedStateCounter")
            generator.writeNumber(pausedStateCounter)
            generator.writeFieldName("paused")
            generator.writeBoolean(paused)
            generator.writeFieldName("eventData")
            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Requires four properties in a fixed checking order: playerId, pausedStateCounter,
             * paused, then eventData. The first one missing is the one named in the IOException.
             */
            fun parse(node: ObjectNode): RangeRemoved {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val pausedStateCounter = node.get("pausedStateCounter") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'pausedStateCounter'")
                val pausedStateCounterParsed = pausedStateCounter.asInt()
                val paused = node.get("paused") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'paused'")
                val pausedParsed = paused.asBoolean()
                val eventData = node.get("eventData") ?: throw IOException("JsonParser: Property missing when parsing RangeRemoved: 'eventData'")
                val eventDataParsed = if (eventData is ObjectNode) SyncMediaRangeEngineEventData.parse(eventData) else throw IOException("JsonParser: Expected an object when parsing SyncMediaRangeEngineEventData. Actual: $eventData")

                return RangeRemoved(playerIdParsed, pausedStateCounterParsed, pausedParsed, eventDataParsed)
            }
        }
    }
    /**
     * Nests its payload under state rather than event. The write and read pattern matches the
     * event-carrying notifications, but the key differs.
     */
    internal class ReaderViewSynchronizationStateChanged(val playerId: Int, val state: SyncMediaReaderViewSynchronizationStateData): SyncMediaIncomingNotification("ISyncMediaReaderViewSynchronizationStateChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("state")
            generator.writeStartObject()
            state.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): ReaderViewSynchronizationStateChanged {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val state = node.get("state") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewSynchronizationStateChanged: 'state'")
                // The state object must be a JSON object. Otherwise parsing fails before
                // construction, so a ReaderViewSynchronizationStateChanged never holds an unparsed
                // state.
                val stateParsed = if (state is ObjectNode) SyncMediaReaderViewSynchronizationStateData.parse(state) else throw IOException("JsonParser: Expected an object when parsing SyncMediaReaderViewSynchronizationStateData. Actual: $state")

                return ReaderViewSynchronizationStateChanged(playerIdParsed, stateParsed)
            }
        }
    }
    /**
     * The smallest notification: serialize writes one property after the base output, and parse
     * needs only playerId.
     */
    internal class Ready(val playerId: Int): SyncMediaIncomingNotification("ISyncMediaReadyNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
        }

        companion object {
            fun parse(node: ObjectNode): Ready {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Ready: 'playerId'")
                // As elsewhere, a present but non-numeric playerId becomes 0 instead of failing,
                // so a value of "abc" yields Ready with playerId 0.
                val playerIdParsed = playerId.asInt()

                return Ready(playerIdParsed)
            }
        }
    }
    /**
     * Seeked, Seeking, SegmentFinished and TimelinePositionChanged all nest the generic
     * SyncMediaEngineEventData under event. A node of any of these kinds parses with any of their
     * parse functions. Only the type string fixed in each constructor separates the resulting
     * objects.
     */
    internal class Seeked(val playerId: Int, val event: SyncMediaEngineEventData): SyncMediaIncomingNotification("ISyncMediaSeekedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): Seeked {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Seeked: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Seeked: 'event'")
                // Hands the nested node to the generic engine event parser. Any exception that
                // parser raises propagates out of this parse unchanged.
                val eventParsed = if (event is ObjectNode) SyncMediaEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event")

                return Seeked(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Same layout as Seeked, field for field; the two differ only in the type string.
     */
    internal class Seeking(val playerId: Int, val event: SyncMediaEngineEventData): SyncMediaIncomingNotification("ISyncMediaSeekingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): Seeking {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Seeking: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Seeking: 'event'")
                val eventParsed = if (event is ObjectNode) SyncMediaEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event")

                return Seeking(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Uses its own segment-active data type for event. Its nested object is written and parsed by
     * that type rather than by the generic engine event data.
     */
    internal class SegmentActive(val playerId: Int, val event: SyncMediaSegmentActiveEngineEventData): SyncMediaIncomingNotification("ISyncMediaSegmentActiveNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): SegmentActive {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SegmentActive: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentActive: 'event'")
                val eventParsed = if (event is ObjectNode) SyncMediaSegmentActiveEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentActiveEngineEventData. Actual: $event")

                return SegmentActive(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Nests a segment-duration-changed data type under event. The playerId handling and error
     * messages follow the same pattern as the other event notifications.
     */
    internal class SegmentDurationChanged(val playerId: Int, val event: SyncMediaSegmentDurationChangedEngineEventData): SyncMediaIncomingNotification("ISyncMediaSegmentDurationChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): SegmentDurationChanged {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentDurationChanged: 'event'")
                val eventParsed = if (event is ObjectNode) SyncMediaSegmentDurationChangedEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentDurationChangedEngineEventData. Actual: $event")

                return SegmentDurationChanged(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Reuses the generic engine event data under event, like Seeked and TimelinePositionChanged.
     */
    internal class SegmentFinished(val playerId: Int, val event: SyncMediaEngineEventData): SyncMediaIncomingNotification("ISyncMediaSegmentFinishedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): SegmentFinished {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SegmentFinished: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SegmentFinished: 'event'")
                // A non-object event fails here with the same message text that Seeked, Seeking
                // and TimelinePositionChanged use, since the message names the data type rather
                // than this class.
                val eventParsed = if (event is ObjectNode) SyncMediaEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event")

                return SegmentFinished(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Another generic-event notification: playerId plus a SyncMediaEngineEventData object written
     * between explicit start and end object calls.
     */
    internal class TimelinePositionChanged(val playerId: Int, val event: SyncMediaEngineEventData): SyncMediaIncomingNotification("ISyncMediaTimelinePositionChangedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): TimelinePositionChanged {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing TimelinePositionChanged: 'event'")
                val eventParsed = if (event is ObjectNode) SyncMediaEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventData. Actual: $event")

                return TimelinePositionChanged(playerIdParsed, eventParsed)
            }
        }
    }
    /**
     * Nests waiting engine event data under event, so a change to that type's serialized fields
     * shows up inside this notification's event object.
     */
    internal class Waiting(val playerId: Int, val event: SyncMediaWaitingEngineEventData): SyncMediaIncomingNotification("ISyncMediaWaitingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * The playerId check comes before the event check, so a node missing both reports
             * playerId.
             */
            fun parse(node: ObjectNode): Waiting {
                val playerId = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing Waiting: 'playerId'")
                val playerIdParsed = playerId.asInt()
                val event = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing Waiting: 'event'")
                val eventParsed = if (event is ObjectNode) SyncMediaWaitingEngineEventData.parse(event) else throw IOException("JsonParser: Expected an object when parsing SyncMediaWaitingEngineEventData. Actual: $event")

                return Waiting(playerIdParsed, eventParsed)
            }
        }
    }

    /**
     * Only forwards to NativeBridgeMessage.serialize. Each subclass's super.serialize call lands
     * here first, so the base output for every notification passes through this one method.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
}
