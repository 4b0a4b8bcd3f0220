/*
 * Defines the typed replies that come back for reader publication requests over the native bridge,
 * each a subclass of one sealed class that passes a fixed type string to NativeBridgeMessage. Each
 * subclass pairs a serialize method, which writes the base fields and then its own fields into an
 * already open JSON object, with a companion parse that rebuilds the reply from an ObjectNode.
 * Every parser throws IOException when a declared property key is absent. For size and base64, a
 * present JSON null becomes Kotlin null. Nested object types must arrive as ObjectNode before
 * their own parse is called. Scalars go through Jackson's lenient as* conversions, so a value of
 * the wrong JSON type turns into a default instead of an error.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Each subclass's type string is handed to NativeBridgeMessage unchanged. Being sealed, the class
 * lets a when over an instance list these replies without an else branch.
 */
sealed class ReaderPublicationIncomingResponse(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds nothing to the base output. Every subclass calls it before writing its own fields, so
     * the base fields always come first in the object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Reply whose only payload is one SimpleLocatorData under the key 'result'.
     * LocationCreateRange, LocationCollapseToStart and LocationCollapseToEnd share this exact
     * shape and differ only in their type string.
     */
    class EpubFetchLocatorFromHref(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationEpubFetchLocatorFromHrefResponse") {
        override fun serialize(generator: JsonGenerator) {
            // Must run before the field writes below. If the order were changed, the fields would
            // be emitted ahead of whatever the base class writes.
            super.serialize(generator)

            generator.writeFieldName("result")

            // SimpleLocatorData.serialize is called between these start and end calls, so it
            // writes fields only. The braces here make the value a nested object, as in {"result":
            // {...}}.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Reads 'result' and delegates its contents to SimpleLocatorData.parse. An absent key
             * and a value that is not an object are rejected with different messages.
             */
            fun parse(node: ObjectNode): EpubFetchLocatorFromHref {

                // get returns null only when the key is absent. A JSON null arrives as a NullNode,
                // which fails the ObjectNode check below and gives the 'Expected an object' error
                // rather than the missing-property one.
                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    if (resultNode !is ObjectNode)
                        // The message names the nested type being parsed and embeds the offending
                        // node's text, so "result": 5 reports Actual: 5.
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $resultNode")

                    SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'result'")
                }

                return EpubFetchLocatorFromHref(
                    result = result
                )
            }
        }
    }

    /**
     * Reply carrying a stream id, an optional size, a done flag and optional base64 text.
     * ResourceStreamNext carries the last two fields but has no streamId of its own.
     */
    class ResourceStreamStart(
        val streamId: Int,
        val size: Long?,
        val done: Boolean,
        val base64: String?
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamStartResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("streamId")
            generator.writeNumber(streamId)
            // Nullable fields are written as explicit JSON null and never omitted. parse treats an
            // absent 'size' or 'base64' key as an error, so leaving the key out would make this
            // output unreadable by the class's own parser.
            if (size != null) {
                generator.writeFieldName("size")
                generator.writeNumber(size)
            } else {
                generator.writeNullField("size")
            }
            generator.writeFieldName("done")
            generator.writeBoolean(done)
            if (base64 != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64)
            } else {
                generator.writeNullField("base64")
            }
        }

        companion object {
            /**
             * Requires all four keys to be present. Only size and base64 may be JSON null, and
             * absence of any key throws before the object is built.
             */
            fun parse(node: ObjectNode): ResourceStreamStart {

                val streamIdNode = node.get("streamId")
                val streamId = if (streamIdNode != null) {
                    // asInt does not fail on the wrong type. Non-numeric text such as "abc" yields
                    // 0, so a bad streamId can silently become 0.
                    streamIdNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'streamId'")
                }

                val sizeNode = node.get("size")
                val size = if (sizeNode != null) {
                    // Keeps JSON null apart from a present value. "size": null gives null, while
                    // "size": 2048 gives 2048L, and numeric text such as "2048" also converts to
                    // 2048L.
                    if (sizeNode.isNull()) null else sizeNode.asLong()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'size'")
                }

                val doneNode = node.get("done")
                val done = if (doneNode != null) {
                    // asBoolean yields true for JSON true, for a nonzero number and for the text
                    // "true". Anything else, including "yes" or null, becomes false.
                    doneNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'done'")
                }

                val base64Node = node.get("base64")
                val base64 = if (base64Node != null) {
                    // The base64 text is kept exactly as received and is not decoded here. JSON
                    // null maps to Kotlin null, matching the null written by serialize.
                    if (base64Node.isNull()) null else base64Node.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'base64'")
                }

                return ResourceStreamStart(
                    streamId = streamId,
                    size = size,
                    done = done,
                    base64 = base64
                )
            }
        }
    }

    /**
     * Reply with only a done flag and optional base64 text. No stream id is read or written by
     * this class.
     */
    class ResourceStreamNext(
        val done: Boolean,
        val base64: String?
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamNextResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("done")
            generator.writeBoolean(done)
            // As in ResourceStreamStart, null is written explicitly because parse rejects a
            // missing 'base64' key.
            if (base64 != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64)
            } else {
                generator.writeNullField("base64")
            }
        }

        companion object {
            /**
             * Both keys must be present. 'base64' may be JSON null, but 'done' is coerced by
             * asBoolean, so a null done reads as false.
             */
            fun parse(node: ObjectNode): ResourceStreamNext {

                val doneNode = node.get("done")
                val done = if (doneNode != null) {
                    doneNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'done'")
                }

                val base64Node = node.get("base64")
                val base64 = if (base64Node != null) {
                    // "base64": null yields null, while "base64": "QQ==" is kept as that exact
                    // string.
                    if (base64Node.isNull()) null else base64Node.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'base64'")
                }

                return ResourceStreamNext(
                    done = done,
                    base64 = base64
                )
            }
        }
    }

    /**
     * Reply whose payload is a single boolean under 'result'. LocationContains,
     * LocationIntersects, LocationIsAfter and LocationIsBefore share this shape.
     */
    class LocationEquals(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationEqualsResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            // Written as a JSON literal true or false. parse reads it back with asBoolean, so the
            // round trip is exact.
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationEquals {

                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    // Lenient coercion applies here: "result": 1 gives true, "result": "false"
                    // gives false, and "result": null gives false without an error.
                    resultNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationEquals: 'result'")
                }

                return LocationEquals(
                    result = result
                )
            }
        }
    }

    /**
     * Same locator-result shape as EpubFetchLocatorFromHref, registered under its own type string.
     */
    class LocationCreateRange(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCreateRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")

            // The nested locator writes only its fields, so these calls supply the surrounding
            // braces.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCreateRange {

                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    // A JSON null or a scalar under 'result' is rejected here, before
                    // SimpleLocatorData.parse ever sees it.
                    if (resultNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $resultNode")

                    SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'result'")
                }

                return LocationCreateRange(
                    result = result
                )
            }
        }
    }

    /**
     * Same locator-result shape as EpubFetchLocatorFromHref, registered under its own type string.
     */
    class LocationCollapseToStart(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToStartResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")

            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToStart {

                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    // The same ObjectNode check as the other locator replies: only a JSON object
                    // is handed on to SimpleLocatorData.parse.
                    if (resultNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $resultNode")

                    SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'result'")
                }

                return LocationCollapseToStart(
                    result = result
                )
            }
        }
    }

    /**
     * Same locator-result shape as EpubFetchLocatorFromHref, registered under its own type string.
     */
    class LocationCollapseToEnd(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToEndResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")

            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToEnd {

                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    // Anything but a JSON object, including null, throws with the 'Expected an
                    // object' message.
                    if (resultNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $resultNode")

                    SimpleLocatorData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'result'")
                }

                return LocationCollapseToEnd(
                    result = result
                )
            }
        }
    }

    /**
     * Reply whose payload is a single string under 'result'. LocationTextContentAfter and
     * LocationTextContentBefore share this shape.
     */
    class LocationTextContent(
        val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeString(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContent {

                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    // asText turns a JSON null into the four-character text "null" rather than
                    // Kotlin null. A number such as 42 becomes "42".
                    resultNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'result'")
                }

                return LocationTextContent(
                    result = result
                )
            }
        }
    }

    /**
     * Reply carrying a list of Int values under 'readerDocumentIndexes'. An empty list is allowed
     * and round-trips as [].
     */
    class LocationFetchReaderDocuments(
        val readerDocumentIndexes: List<Int>
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationFetchReaderDocumentsResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("readerDocumentIndexes")
            // Written as a JSON array of numbers in list order, so listOf(2, 5) becomes
            // "readerDocumentIndexes": [2, 5].
            generator.writeStartArray()
            for (value in readerDocumentIndexes)
                generator.writeNumber(value)
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): LocationFetchReaderDocuments {

                // The explicit JsonNode? type matters because the node is iterated below rather
                // than cast to a specific node kind.
                val readerDocumentIndexesNode: JsonNode? = node.get("readerDocumentIndexes")
                val readerDocumentIndexes = if (readerDocumentIndexesNode != null) {
                    val returnValue = mutableListOf<Int>()
                    // Iterating a JsonNode visits array elements. A JSON null or a scalar has no
                    // elements and yields an empty list instead of an error, so
                    // "readerDocumentIndexes": null parses as an empty list.
                    for (current in readerDocumentIndexesNode) {
                        // Each element is coerced separately, so [2, "5", "x"] becomes [2, 5, 0].
                        returnValue.add(current.asInt())
                    }
                    returnValue

                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'readerDocumentIndexes'")
                }

                return LocationFetchReaderDocuments(
                    readerDocumentIndexes = readerDocumentIndexes
                )
            }
        }
    }

    /**
     * Boolean reply under 'result', with the same encoding and coercion rules as LocationEquals.
     */
    class LocationContains(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationContainsResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationContains {

                val resultNode = node.get("result")
                // A missing key throws, but a non-boolean value is coerced by asBoolean rather
                // than rejected.
                val result = if (resultNode != null) {
                    resultNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationContains: 'result'")
                }

                return LocationContains(
                    result = result
                )
            }
        }
    }

    /**
     * Boolean reply under 'result', with the same encoding and coercion rules as LocationEquals.
     */
    class LocationIntersects(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIntersectsResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIntersects {

                val resultNode = node.get("result")
                // A present but non-boolean value such as "no" reads as false.
                val result = if (resultNode != null) {
                    resultNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'result'")
                }

                return LocationIntersects(
                    result = result
                )
            }
        }
    }

    /**
     * Boolean reply under 'result', with the same encoding and coercion rules as LocationEquals.
     */
    class LocationIsAfter(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsAfterResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIsAfter {

                val resultNode = node.get("result")
                // Only a missing key throws. JSON null reads as false.
                val result = if (resultNode != null) {
                    resultNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'result'")
                }

                return LocationIsAfter(
                    result = result
                )
            }
        }
    }

    /**
     * Boolean reply under 'result', with the same encoding and coercion rules as LocationEquals.
     */
    class LocationIsBefore(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsBeforeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIsBefore {

                val resultNode = node.get("result")
                // asBoolean maps 0 to false and any other number to true.
                val result = if (resultNode != null) {
                    resultNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'result'")
                }

                return LocationIsBefore(
                    result = result
                )
            }
        }
    }

    /**
     * String reply under 'result', with the same coercion as LocationTextContent.
     */
    class LocationTextContentAfter(
        val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentAfterResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeString(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentAfter {

                val resultNode = node.get("result")
                // JSON null becomes the text "null", and a number becomes its decimal text.
                val result = if (resultNode != null) {
                    resultNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'result'")
                }

                return LocationTextContentAfter(
                    result = result
                )
            }
        }
    }

    /**
     * String reply under 'result', with the same coercion as LocationTextContent.
     */
    class LocationTextContentBefore(
        val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentBeforeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")
            generator.writeString(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentBefore {

                val resultNode = node.get("result")
                // Only an absent key throws. Any present value is turned into text by asText.
                val result = if (resultNode != null) {
                    resultNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'result'")
                }

                return LocationTextContentBefore(
                    result = result
                )
            }
        }
    }

    /**
     * Reply wrapping one FetchNavigationItemReferencesResultData under 'result'. It follows the
     * same nested-object pattern as the locator replies.
     */
    class FetchNavigationItemReferences(
        val result: FetchNavigationItemReferencesResultData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchNavigationItemReferencesResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("result")

            // The nested type writes only its fields, so the braces are supplied here.
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchNavigationItemReferences {

                val resultNode = node.get("result")
                val result = if (resultNode != null) {
                    // Guards the nested parse: the value must be a JSON object, or an IOException
                    // names the expected type and shows the actual node.
                    if (resultNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesResultData. Actual: $resultNode")

                    FetchNavigationItemReferencesResultData.parse(resultNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'result'")
                }

                return FetchNavigationItemReferences(
                    result = result
                )
            }
        }
    }

    /**
     * Reply with a timeline length, a ContentPositionTimelineUnit and a string of serialized data.
     * CreatePdfContentPositionTimeline has the identical layout under another type string.
     */
    class CreateEpubContentPositionTimeline(
        val timelineLength: Int,
        val unit: ContentPositionTimelineUnit,
        val serializedData: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubContentPositionTimelineResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineLength")
            generator.writeNumber(timelineLength)
            generator.writeFieldName("unit")
            // Unlike the nested object fields in this file, unit is not wrapped in start and end
            // object calls. Its serialize must therefore emit one complete JSON value right after
            // the field name.
            unit.serialize(generator)
            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }

        companion object {
            /**
             * All three keys are required. None of them is nullable here, and each absent key
             * produces its own IOException message.
             */
            fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {

                val timelineLengthNode = node.get("timelineLength")
                val timelineLength = if (timelineLengthNode != null) {
                    // Non-numeric input coerces to 0, so "timelineLength": "n/a" yields a length
                    // of 0 rather than an error.
                    timelineLengthNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineLength'")
                }

                val unitNode = node.get("unit")
                val unit = if (unitNode != null) {
                    // The raw node is passed through without an ObjectNode check, so whatever JSON
                    // kind the unit uses, including a JSON null, reaches
                    // ContentPositionTimelineUnit.parse as is.
                    ContentPositionTimelineUnit.parse(unitNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'unit'")
                }

                val serializedDataNode = node.get("serializedData")
                val serializedData = if (serializedDataNode != null) {
                    // The serialized data is kept as opaque text and is not interpreted here. JSON
                    // null would become the text "null".
                    serializedDataNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'serializedData'")
                }

                return CreateEpubContentPositionTimeline(
                    timelineLength = timelineLength,
                    unit = unit,
                    serializedData = serializedData
                )
            }
        }
    }

    /**
     * Same layout and rules as CreateEpubContentPositionTimeline, registered under the PDF type
     * string.
     */
    class CreatePdfContentPositionTimeline(
        val timelineLength: Int,
        val unit: ContentPositionTimelineUnit,
        val serializedData: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreatePdfContentPositionTimelineResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineLength")
            generator.writeNumber(timelineLength)
            generator.writeFieldName("unit")
            // As in the EPUB variant, unit writes its own complete value directly after its field
            // name.
            unit.serialize(generator)
            generator.writeFieldName("serializedData")
            generator.writeString(serializedData)
        }

        companion object {
            fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {

                val timelineLengthNode = node.get("timelineLength")
                val timelineLength = if (timelineLengthNode != null) {
                    timelineLengthNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineLength'")
                }

                val unitNode = node.get("unit")
                val unit = if (unitNode != null) {
                    // The unit node goes straight to ContentPositionTimelineUnit.parse without a
                    // type check.
                    ContentPositionTimelineUnit.parse(unitNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'unit'")
                }

                val serializedDataNode = node.get("serializedData")
                val serializedData = if (serializedDataNode != null) {
                    // asText keeps string values unchanged and renders other scalars as their text
                    // form.
                    serializedDataNode.asText()
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'serializedData'")
                }

                return CreatePdfContentPositionTimeline(
                    timelineLength = timelineLength,
                    unit = unit,
                    serializedData = serializedData
                )
            }
        }
    }

    /**
     * Reply wrapping one ReaderPublicationNavigationData under 'publicationNavigation'. Note that
     * the key differs from the 'result' key used by most other replies.
     */
    class Navigation(
        val publicationNavigation: ReaderPublicationNavigationData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationNavigationResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("publicationNavigation")

            // The nested navigation data writes only its fields, so the object braces are opened
            // and closed here.
            generator.writeStartObject()
            publicationNavigation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): Navigation {

                val publicationNavigationNode = node.get("publicationNavigation")
                val publicationNavigation = if (publicationNavigationNode != null) {
                    // A null or non-object value is rejected before
                    // ReaderPublicationNavigationData.parse is called.
                    if (publicationNavigationNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationData. Actual: $publicationNavigationNode")

                    ReaderPublicationNavigationData.parse(publicationNavigationNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationNavigation'")
                }

                return Navigation(
                    publicationNavigation = publicationNavigation
                )
            }
        }
    }

    /**
     * Reply wrapping one SyncMediaTimelineData under 'syncMediaTimelineData'.
     * CreateEpubSyncMediaTimeline uses the identical layout under another type string.
     */
    class CreateTtsSyncMediaTimeline(
        val syncMediaTimelineData: SyncMediaTimelineData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateTtsSyncMediaTimelineResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("syncMediaTimelineData")

            // SyncMediaTimelineData.serialize writes only fields, so this reply supplies the
            // enclosing braces.
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {

                val syncMediaTimelineDataNode = node.get("syncMediaTimelineData")
                val syncMediaTimelineData = if (syncMediaTimelineDataNode != null) {
                    // Only a JSON object is accepted. A null or scalar throws with the nested
                    // type's name in the message.
                    if (syncMediaTimelineDataNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: $syncMediaTimelineDataNode")

                    SyncMediaTimelineData.parse(syncMediaTimelineDataNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineData'")
                }

                return CreateTtsSyncMediaTimeline(
                    syncMediaTimelineData = syncMediaTimelineData
                )
            }
        }
    }

    /**
     * Same layout and parsing rules as CreateTtsSyncMediaTimeline, distinguished only by its type
     * string.
     */
    class CreateEpubSyncMediaTimeline(
        val syncMediaTimelineData: SyncMediaTimelineData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubSyncMediaTimelineResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("syncMediaTimelineData")

            // Same wrapping as the TTS variant: the start and end object calls here surround the
            // nested type's fields.
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {

                val syncMediaTimelineDataNode = node.get("syncMediaTimelineData")
                val syncMediaTimelineData = if (syncMediaTimelineDataNode != null) {
                    // The same ObjectNode guard as the TTS variant. An absent key and a non-object
                    // value give different IOException messages.
                    if (syncMediaTimelineDataNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: $syncMediaTimelineDataNode")

                    SyncMediaTimelineData.parse(syncMediaTimelineDataNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineData'")
                }

                return CreateEpubSyncMediaTimeline(
                    syncMediaTimelineData = syncMediaTimelineData
                )
            }
        }
    }
}
