/*
 * Defines the replies that come back for view commands, one nested subclass per command, each
 * passing its fixed type string to NativeBridgeMessage. Every reply has a serialize that calls the
 * base serialize first and then writes its own fields into a JSON object the caller has already
 * opened. Every reply also has a companion parse that rebuilds it from an ObjectNode. Replies with
 * data nest it as an object field (locator, position or result) or, for ScrollBy, a boolean. The
 * rest carry nothing. Parsing throws IOException when a required field is absent or has the wrong
 * shape.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Sealed, so every reply is one of the nested classes below and a when over ViewIncomingResponse
 * can be exhaustive.
 */
sealed class ViewIncomingResponse(type: String): NativeBridgeMessage(type) {
    /**
     * Adds nothing to the base behaviour; subclasses call it first so whatever the base writes
     * comes before their own fields.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Reply with no payload: serialize writes only what the base writes. The other empty replies
     * below follow this same pattern and differ only in class and type string.
     */
    class ApplyTransform() : ViewIncomingResponse("IViewApplyTransformResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            /**
             * The node is never read, so any object, even one with unrelated fields, parses
             * successfully.
             */
            fun parse(node: ObjectNode): ApplyTransform {
                return ApplyTransform()
            }
        }
    }
    /**
     * Carries one SimpleLocatorData, written and read as a nested object under the "locator"
     * field.
     */
    class FetchLocatorFromPageIndex(val locator: SimpleLocatorData) : ViewIncomingResponse("IViewFetchLocatorFromPageIndexResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // writeFieldName is only valid inside an open JSON object, so the caller must call
            // writeStartObject before serialize.
            generator.writeFieldName("locator")
            // The locator's serialize runs between the start and end calls, so it is expected to
            // write only the nested object's fields, not its braces.
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                // JsonNode.get returns null for an absent field, which the elvis turns into
                // IOException; an explicit "locator": null is a NullNode instead, so it passes
                // here and is rejected by the object check below.
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'locator'")

                // Only an ObjectNode is accepted: "locator": "abc" or "locator": [] throws,
                // because SimpleLocatorData.parse takes an ObjectNode.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                // Parsing of the locator's own fields is left to SimpleLocatorData.parse.
                val locatorData = SimpleLocatorData.parse(locatorNode)
                return FetchLocatorFromPageIndex(locatorData)
            }
        }
    }
    /**
     * Same shape and checks as FetchLocatorFromPageIndex; only the type string and the class named
     * in error messages differ.
     */
    class FetchLocatorFromPosition(val locator: SimpleLocatorData) : ViewIncomingResponse("IViewFetchLocatorFromPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                // Error messages name this class, so a failure shows which reply was being parsed.
                val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'locator'")

                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val locatorData = SimpleLocatorData.parse(locatorNode)
                return FetchLocatorFromPosition(locatorData)
            }
        }
    }
    /**
     * Holds a PageProgressionTimelinePositionData under "position", with the same missing-field
     * and object checks as the locator replies.
     */
    class FetchPositionFromLocator(val position: PageProgressionTimelinePositionData) : ViewIncomingResponse("IViewFetchPositionFromLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("position")
            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val positionNode = node["position"] ?: throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'position'")

                if (positionNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $positionNode")
                }
                val positionData = PageProgressionTimelinePositionData.parse(positionNode)
                return FetchPositionFromLocator(positionData)
            }
        }
    }
    /**
     * Holds a VisibleContentRectsResultData under "result", serialized and parsed the same way as
     * the other object-carrying replies.
     */
    class FetchRectsForVisibleContent(val result: VisibleContentRectsResultData) : ViewIncomingResponse("IViewFetchRectsForVisibleContentResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                val resultNode = node["result"] ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'result'")

                if (resultNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsResultData. Actual: $resultNode")
                }
                val resultData = VisibleContentRectsResultData.parse(resultNode)
                return FetchRectsForVisibleContent(resultData)
            }
        }
    }
    class FocusOnReadingPosition() : ViewIncomingResponse("IViewFocusOnReadingPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                return FocusOnReadingPosition()
            }
        }
    }
    class Goto() : ViewIncomingResponse("IViewGotoResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): Goto {
                return Goto()
            }
        }
    }
    class GotoStart() : ViewIncomingResponse("IViewGotoStartResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): GotoStart {
                return GotoStart()
            }
        }
    }
    class Next() : ViewIncomingResponse("IViewNextResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): Next {
                return Next()
            }
        }
    }
    class Previous() : ViewIncomingResponse("IViewPreviousResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): Previous {
                return Previous()
            }
        }
    }
    class RemoveActiveTransform() : ViewIncomingResponse("IViewRemoveActiveTransformResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): RemoveActiveTransform {
                return RemoveActiveTransform()
            }
        }
    }
    class RemoveRenderer() : ViewIncomingResponse("IViewRemoveRendererResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): RemoveRenderer {
                return RemoveRenderer()
            }
        }
    }
    /**
     * The only reply with a scalar payload: didScroll is written as a plain JSON boolean rather
     * than a nested object.
     */
    class ScrollBy(val didScroll: Boolean) : ViewIncomingResponse("IViewScrollByResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("didScroll")
            generator.writeBoolean(didScroll)
        }
        companion object {
            fun parse(node: ObjectNode): ScrollBy {
                // Only absence is checked here; the node's JSON type is not.
                val didScrollNode = node["didScroll"] ?: throw IOException("JsonParser: Property missing when parsing ScrollBy: 'didScroll'")

                // asBoolean converts rather than rejects: true or the string "true" gives true, a
                // nonzero number gives true, and null, 0 or other text gives false.
                val didScrollData = didScrollNode.asBoolean()
                return ScrollBy(didScrollData)
            }
        }
    }
    class ZoomToClientPosition() : ViewIncomingResponse("IViewZoomToClientPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): ZoomToClientPosition {
                return ZoomToClientPosition()
            }
        }
    }
    class ZoomToClientRect() : ViewIncomingResponse("IViewZoomToClientRectResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): ZoomToClientRect {
                return ZoomToClientRect()
            }
        }
    }
    class ZoomToEventPosition() : ViewIncomingResponse("IViewZoomToEventPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): ZoomToEventPosition {
                return ZoomToEventPosition()
            }
        }
    }
    class ZoomToPublicationViewportPosition() : ViewIncomingResponse("IViewZoomToPublicationViewportPositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): ZoomToPublicationViewportPosition {
                return ZoomToPublicationViewportPosition()
            }
        }
    }
    class ZoomToPublicationViewportRect() : ViewIncomingResponse("IViewZoomToPublicationViewportRectResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            fun parse(node: ObjectNode): ZoomToPublicationViewportRect {
                return ZoomToPublicationViewportRect()
            }
        }
    }
}
