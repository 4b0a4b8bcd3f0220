/*
 * Models the requests sent for content-position timeline queries as a sealed family. Each subclass
 * fixes its type string for NativeBridgeMessage and carries a timelineId plus query arguments. The
 * first three pair the id with a SimpleLocatorData, and the last two with integer positions.
 * serialize calls the base serialize and then writes the fields in a fixed order. The companion
 * parse functions read the fields back by name from an ObjectNode and throw IOException on the
 * first one missing, checking timelineId before the locator or positions.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import serialization.JsonFieldWriter
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ContentPositionTimelineOutgoingRequest(
    type: String
) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class IntersectsLocator(
        val timelineId: Int,
        val locator: SimpleLocatorData
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineIntersectsLocatorRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            // Only the timelineId field name is written directly; its value and the opening of the
            // locator object are left to JsonFieldWriter, since this method writes no
            // writeStartObject yet ends with writeEndObject.
            JsonFieldWriter.writeIntAndStartObjectField(generator, timelineId, "locator")
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineOutgoingRequest.IntersectsLocator {
                val timelineIdNode = node.get("timelineId") ?:
                    throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'timelineId'")

                // asInt coerces rather than validates, so a non-numeric timelineId such as "abc"
                // becomes 0 instead of raising an IOException.
                val timelineId = timelineIdNode.asInt()

                val locatorNode = node.get("locator") ?:
                    throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'locator'")

                // Field order in the input does not matter for parsing, since each property is
                // looked up by name; only the order of these checks decides which error is
                // reported.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return ContentPositionTimelineOutgoingRequest.IntersectsLocator(
                    timelineId = timelineId,
                    locator = locator
                )
            }
        }
    }
    /**
     * Same fields and encoding as IntersectsLocator; only the type string differs.
     */
    class FetchTimelinePosition(
        val timelineId: Int,
        val locator: SimpleLocatorData
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchTimelinePositionRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            JsonFieldWriter.writeIntAndStartObjectField(generator, timelineId, "locator")
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineOutgoingRequest.FetchTimelinePosition {
                val timelineIdNode = node.get("timelineId") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")

                val timelineId = timelineIdNode.asInt()

                val locatorNode = node.get("locator") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")

                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(
                    timelineId = timelineId,
                    locator = locator
                )
            }
        }
    }
    /**
     * Again the timelineId/locator pair, told apart from the two requests above only by its type
     * string.
     */
    class FetchTimelineRange(
        val timelineId: Int,
        val locator: SimpleLocatorData
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchTimelineRangeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            JsonFieldWriter.writeIntAndStartObjectField(generator, timelineId, "locator")
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineOutgoingRequest.FetchTimelineRange {
                val timelineIdNode = node.get("timelineId") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")

                val timelineId = timelineIdNode.asInt()

                val locatorNode = node.get("locator") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'locator'")

                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return ContentPositionTimelineOutgoingRequest.FetchTimelineRange(
                    timelineId = timelineId,
                    locator = locator
                )
            }
        }
    }
    /**
     * Carries plain integers, so serialize writes both fields directly, with no nested object or
     * helper.
     */
    class FetchLocator(
        val timelineId: Int,
        val contentPosition: Int
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchLocatorRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("contentPosition")
            generator.writeNumber(contentPosition)
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineOutgoingRequest.FetchLocator {
                val timelineIdNode = node.get("timelineId") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")

                val timelineId = timelineIdNode.asInt()

                val contentPositionNode = node.get("contentPosition") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'contentPosition'")

                val contentPosition = contentPositionNode.asInt()

                return ContentPositionTimelineOutgoingRequest.FetchLocator(
                    timelineId = timelineId,
                    contentPosition = contentPosition
                )
            }
        }
    }
    /**
     * endPosition may be null in Kotlin, but serialize always writes its field, either as a number
     * or as JSON null.
     */
    class FetchLocatorAsRange(
        val timelineId: Int,
        val startPosition: Int,
        val endPosition: Int?
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchLocatorAsRangeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("startPosition")
            generator.writeNumber(startPosition)

            if (endPosition != null) {
                generator.writeFieldName("endPosition")
                generator.writeNumber(endPosition)
            } else {
                // writeNullField writes both the name and the null value, so the field is present
                // in the output even when there is no end position.
                generator.writeNullField("endPosition")
            }
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange {
                val timelineIdNode = node.get("timelineId") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'timelineId'")

                val timelineId = timelineIdNode.asInt()

                val startPositionNode = node.get("startPosition") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'startPosition'")

                val startPosition = startPositionNode.asInt()

                // Absence and null are treated differently: a missing endPosition throws, while an
                // explicit null is accepted, which matches serialize always writing the field.
                val endPositionNode = node.get("endPosition") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'endPosition'")

                // Example: {"endPosition": null} gives null, {"endPosition": 12} gives 12, and
                // {"endPosition": "x"} gives 0 through asInt's coercion.
                val endPosition = if (endPositionNode.isNull) {
                    null
                } else {
                    endPositionNode.asInt()
                }

                return ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(
                    timelineId = timelineId,
                    startPosition = startPosition,
                    endPosition = endPosition
                )
            }
        }
    }
}
