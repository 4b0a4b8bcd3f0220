/*
 * Models the replies to content-position timeline queries as a sealed family, one subclass per
 * reply, each tagged with a fixed type string passed to NativeBridgeMessage. Each serialize first
 * calls the base serialize, then writes its single payload field. Nested values are wrapped in a
 * start/end object pair around their own serialize call. The companion parse functions read the
 * same field name back from an ObjectNode. They throw IOException when it is absent or, for nested
 * values, not an object, and hand nested decoding to IntegerRange.parse or
 * SimpleLocatorData.parse.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import app.range.IntegerRange
import java.io.IOException

sealed class ContentPositionTimelineIncomingResponse(
    type: String
) : NativeBridgeMessage(type) {
    /**
     * Adds nothing of its own; subclasses reach the base NativeBridgeMessage output through this
     * call before writing their payload fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class IntersectsLocator(
        val result: Boolean
    ) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineIntersectsLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Only a field name and value are written here, so the enclosing JSON object must
            // already be open when serialize is called, or Jackson rejects the field name.
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineIncomingResponse.IntersectsLocator {
                val resultNode = node.get("result") ?:
                    throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'result'")

                // asBoolean coerces rather than checks: a number such as 1 reads as true, and a
                // value that cannot be converted, such as an object, reads as false without an
                // IOException.
                val result = resultNode.asBoolean()

                return ContentPositionTimelineIncomingResponse.IntersectsLocator(
                    result = result
                )
            }
        }
    }
    class FetchTimelinePosition(
        val timelinePosition: Int
    ) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchTimelinePositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelinePosition")
            generator.writeNumber(timelinePosition)
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineIncomingResponse.FetchTimelinePosition {
                val timelinePositionNode = node.get("timelinePosition") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePosition'")

                // asInt coerces the same way: the text "42" gives 42, a fractional 3.9 truncates
                // to 3, and non-numeric text gives 0.
                val timelinePosition = timelinePositionNode.asInt()

                return ContentPositionTimelineIncomingResponse.FetchTimelinePosition(
                    timelinePosition = timelinePosition
                )
            }
        }
    }
    class FetchTimelineRange(
        val timelineRange: IntegerRange
    ) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchTimelineRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineRange")
            // The object start and end are written around IntegerRange.serialize, so that call
            // runs inside the timelineRange object.
            generator.writeStartObject()
            timelineRange.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineIncomingResponse.FetchTimelineRange {
                val timelineRangeNode = node.get("timelineRange") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRange'")
                // get returns any node kind, so a string, array or explicit JSON null under
                // timelineRange passes the missing-field check and is rejected here, before
                // IntegerRange.parse, which takes an ObjectNode.
                if (timelineRangeNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing IntegerRange. Actual: $timelineRangeNode")
                }

                val timelineRange = IntegerRange.parse(timelineRangeNode)

                return ContentPositionTimelineIncomingResponse.FetchTimelineRange(
                    timelineRange = timelineRange
                )
            }
        }
    }
    /**
     * Same payload shape as FetchLocatorAsRange below; only the type string tells the two replies
     * apart.
     */
    class FetchLocator(
        val locator: SimpleLocatorData
    ) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // As with timelineRange, the braces are written here, around
            // SimpleLocatorData.serialize.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineIncomingResponse.FetchLocator {
                val locatorNode = node.get("locator") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
                // An explicit {"locator": null} comes back from get as a null node, not Kotlin
                // null, so it gets past the missing-field check and fails this one.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return ContentPositionTimelineIncomingResponse.FetchLocator(
                    locator = locator
                )
            }
        }
    }
    /**
     * Its locator is written and parsed exactly as in FetchLocator.
     */
    class FetchLocatorAsRange(
        val locator: SimpleLocatorData
    ) : ContentPositionTimelineIncomingResponse("IContentPositionTimelineFetchLocatorAsRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(
                node: ObjectNode
            ): ContentPositionTimelineIncomingResponse.FetchLocatorAsRange {
                val locatorNode = node.get("locator") ?:
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'locator'")
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return ContentPositionTimelineIncomingResponse.FetchLocatorAsRange(
                    locator = locator
                )
            }
        }
    }
}
