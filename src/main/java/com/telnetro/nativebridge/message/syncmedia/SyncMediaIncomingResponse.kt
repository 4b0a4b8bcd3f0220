/*
 * Defines three message variants, each wrapping one payload object (a locator, a timeline position
 * or a timeline range) under a fixed type string such as "ISyncMediaFetchLocatorResponse" handed
 * to NativeBridgeMessage. Each variant writes itself by calling the base serialize first and then
 * emitting its payload as one named nested object. Each variant is read back through a companion
 * parse that takes a Jackson ObjectNode. Parsing checks that the field exists, then that it is a
 * JSON object, throwing IOException at the first failure, before delegating to the payload type's
 * own parse.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Sealed, so these three nested classes are the only variants; the constructor's type string is
 * the only thing this level adds to the base message.
 */
sealed class SyncMediaIncomingResponse(
    type: String
): NativeBridgeMessage(type) {

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator (
        val locator: SimpleLocatorData
    ): SyncMediaIncomingResponse("ISyncMediaFetchLocatorResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Base fields come first, then the payload; the start and end object calls must stay
            // paired around the nested serialize so that whatever it writes lands inside the
            // "locator" object.
            generator.writeFieldName("locator")

            generator.writeStartObject()

            locator.serialize(generator)

            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                val locatorLocalNode = node.get("locator")
                // ObjectNode.get returns null only when the key is absent; an explicit JSON null
                // arrives as a NullNode and is caught by the object check below instead.
                if (locatorLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
                }
                // Worked case: {"locator": 5} passes the presence check, but the IntNode fails
                // this safe cast, giving null and the 'Expected an object' error.
                val locatorLocalNodeObject = locatorLocalNode.let { it as? ObjectNode }
                if (locatorLocalNodeObject == null) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorLocalNode")
                }
                val locatorLocal = locatorLocalNodeObject.let { SimpleLocatorData.parse(it) }

                return FetchLocator(locator = locatorLocal)
            }
        }
    }

    class FetchTimelinePosition (
        val timelinePositionData: SyncMediaTimelinePositionData
    ): SyncMediaIncomingResponse("ISyncMediaFetchTimelinePositionResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Same name, open, payload, close sequence as FetchLocator; the key written here must
            // match the one parse reads back.
            generator.writeFieldName("timelinePositionData")

            generator.writeStartObject()

            timelinePositionData.serialize(generator)

            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelinePositionDataLocalNode = node.get("timelinePositionData")
                if (timelinePositionDataLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePositionData'")
                }
                // A present but non-object value (array, number, string, NullNode) turns into null
                // here and is reported with its JSON text in the message.
                val timelinePositionDataLocalNodeObject = timelinePositionDataLocalNode.let { it as? ObjectNode }
                if (timelinePositionDataLocalNodeObject == null) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionDataLocalNode")
                }
                val timelinePositionDataLocal = timelinePositionDataLocalNodeObject.let { SyncMediaTimelinePositionData.parse(node = it) }

                return FetchTimelinePosition(timelinePositionData = timelinePositionDataLocal)
            }
        }
    }

    class FetchTimelineRange (
        val timelineRangeData: SyncMediaTimelineRangeData
    ): SyncMediaIncomingResponse("ISyncMediaFetchTimelineRangeResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineRangeData")

            generator.writeStartObject()

            timelineRangeData.serialize(generator)

            generator.writeEndObject()
        }

        companion object {
            /**
             * Only "timelineRangeData" is read; any other keys in the node are ignored.
             */
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineRangeDataLocalNode = node.get("timelineRangeData")
                if (timelineRangeDataLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRangeData'")
                }
                val timelineRangeDataLocalNodeObject = timelineRangeDataLocalNode.let { it as? ObjectNode }
                if (timelineRangeDataLocalNodeObject == null) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $timelineRangeDataLocalNode")
                }
                val timelineRangeDataLocal = timelineRangeDataLocalNodeObject.let { SyncMediaTimelineRangeData.parse(node = it) }

                return FetchTimelineRange(timelineRangeData = timelineRangeDataLocal)
            }
        }
    }
}
