/*
 * Defines three request variants that each carry a timeline id plus one payload: FetchLocator
 * sends a timeline position, while FetchTimelinePosition and FetchTimelineRange send a locator.
 * This is the reverse of the payloads in the matching Response types. Serializing writes the base
 * message fields and the "timelineId" name, then hands the generator to JsonFieldWriter to write
 * the int and open the payload object; the payload then serializes itself and the object is
 * closed. Companion parse methods rebuild each variant from an ObjectNode, reading timelineId
 * first and then the payload. They throw IOException when a field is missing or the payload is not
 * an object.
 */
package com.telnetro.nativebridge.message.syncmedia

import serialization.JsonFieldWriter

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * The type string given by each subclass, e.g. "ISyncMediaFetchLocatorRequest", is the only value
 * this sealed level forwards to NativeBridgeMessage.
 */
sealed class SyncMediaOutgoingRequest(
    type: String
): NativeBridgeMessage(type) {

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator (
        val timelineId: Int,

        val timelinePositionData: SyncMediaTimelinePositionData
    ): SyncMediaOutgoingRequest("ISyncMediaFetchLocatorRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // The field name must be written before the helper call, because the helper's first
            // write is the id value that belongs to this name.
            generator.writeFieldName("timelineId")
            // Writes the id value, then opens the named object field filled in below
            JsonFieldWriter.writeIntAndStartObjectField(generator, timelineId, "timelinePositionData")

            timelinePositionData.serialize(generator)

            // Closes the payload object opened inside writeIntAndStartObjectField; dropping this
            // call or adding another start/end pair around the payload would leave the JSON braces
            // unbalanced.
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                val timelineIdLocalNode = node.get("timelineId")
                if (timelineIdLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
                }
                // asInt converts rather than validates: a textual "7" gives 7, and a value that
                // cannot be read as a number, such as "abc" or an object, gives 0.
                val timelineIdLocal = timelineIdLocalNode.asInt()

                val timelinePositionDataLocalNode = node.get("timelinePositionData")
                if (timelinePositionDataLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelinePositionData'")
                }
                // An explicit JSON null passes the presence check above as a NullNode and fails
                // here, so a missing payload and a null payload both end in IOException, with
                // different messages.
                val timelinePositionDataLocalNodeObject = timelinePositionDataLocalNode.let { it as? ObjectNode }
                if (timelinePositionDataLocalNodeObject == null) {
                    throw IOException(
                        "JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $timelinePositionDataLocalNode"
                    )
                }
                val timelinePositionDataLocal = timelinePositionDataLocalNodeObject.let { SyncMediaTimelinePositionData.parse(node = it) }

                return FetchLocator(timelineId = timelineIdLocal, timelinePositionData = timelinePositionDataLocal)
            }
        }
    }

    class FetchTimelinePosition (
        val timelineId: Int,

        val locator: SimpleLocatorData
    ): SyncMediaOutgoingRequest("ISyncMediaFetchTimelinePositionRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            // Unlike FetchLocator, the object opened here is named "locator" and holds a
            // SimpleLocatorData; the key written must match the one parse reads.
            JsonFieldWriter.writeIntAndStartObjectField(generator, timelineId, "locator")

            locator.serialize(generator)

            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelineIdLocalNode = node.get("timelineId")
                if (timelineIdLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
                }
                // timelineId is read before the payload, so a node missing both keys reports only
                // the missing 'timelineId'.
                val timelineIdLocal = timelineIdLocalNode.asInt()

                val locatorLocalNode = node.get("locator")
                if (locatorLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")
                }
                val locatorLocalNodeObject = locatorLocalNode.let { it as? ObjectNode }
                if (locatorLocalNodeObject == null) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorLocalNode")
                }
                val locatorLocal = locatorLocalNodeObject.let { SimpleLocatorData.parse(it) }

                return FetchTimelinePosition(timelineId = timelineIdLocal, locator = locatorLocal)
            }
        }
    }

    class FetchTimelineRange (
        val timelineId: Int,

        val locator: SimpleLocatorData
    ): SyncMediaOutgoingRequest("ISyncMediaFetchTimelineRangeRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            // Same field layout as FetchTimelinePosition; only the type string given to the base
            // constructor differs between the two classes.
            JsonFieldWriter.writeIntAndStartObjectField(generator, timelineId, "locator")

            locator.serialize(generator)

            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineIdLocalNode = node.get("timelineId")
                if (timelineIdLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")
                }
                val timelineIdLocal = timelineIdLocalNode.asInt()

                val locatorLocalNode = node.get("locator")
                if (locatorLocalNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'locator'")
                }
                val locatorLocalNodeObject = locatorLocalNode.let { it as? ObjectNode }
                if (locatorLocalNodeObject == null) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorLocalNode")
                }
                val locatorLocal = locatorLocalNodeObject.let { SimpleLocatorData.parse(it) }

                // Both fields are required and have no defaults, so any successful parse yields a
                // fully populated request.
                return FetchTimelineRange(timelineId = timelineIdLocal, locator = locatorLocal)
            }
        }
    }
}
