/*
 * Encodes and decodes the native side's answers to the search iterator requests, one subclass per
 * answer, each tagged with a fixed type string passed to NativeBridgeMessage. serialize writes
 * whatever super.serialize writes and then the subclass payload. Each companion parse rebuilds the
 * subclass from an ObjectNode and throws IOException when a required property is absent or an item
 * is not a JSON object. The items themselves are read and written by SearchResultItem.
 */
package com.telnetro.nativebridge.message.search

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SearchResultItem
import java.io.IOException

/**
 * Answers to SearchOutgoingRequest, one subclass per request.
 */
sealed class SearchIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds nothing of its own; every subclass calls it first so the base fields come before its
     * payload.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class IteratorNext(
        val item: SearchResultItem,
    ) : SearchIncomingResponse("ISearchIteratorNextResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("item")
            // The braces are written here, around item.serialize, so the item lands as a nested
            // object under "item".
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorNext {
                val itemNode = node["item"] ?: throw IOException("JsonParser: Property missing when parsing IteratorNext: 'item'")
                // A JSON null under "item" is present but is a NullNode, not an ObjectNode, so it
                // fails here rather than at the missing-property check.
                if (itemNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $itemNode")
                }
                val item = SearchResultItem.parse(itemNode)
                return IteratorNext(item)
            }
        }
    }

    class IteratorTake(
        val items: List<SearchResultItem>,
    ) : SearchIncomingResponse("ISearchIteratorTakeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("items")
            generator.writeStartArray()
            // An empty list still writes the field as an empty array.
            for (item in items) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTake {
                val itemsNode = node["items"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'items'")
                // The node is iterated without checking that it is an array: Jackson's JsonNode
                // iteration gives nothing for null or a scalar, so the list is empty, and the
                // field values for an object; any element that is not an object makes the whole
                // parse fail.
                val items = itemsNode.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item")
                    }
                    SearchResultItem.parse(item)
                }
                return IteratorTake(items)
            }
        }
    }

    class IteratorTakeRemaining(
        val items: List<SearchResultItem>,
    ) : SearchIncomingResponse("ISearchIteratorTakeRemainingResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("items")
            generator.writeStartArray()
            for (item in items) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTakeRemaining {
                val itemsNode = node["items"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTakeRemaining: 'items'")
                // Same rules as IteratorTake.parse; only the type string and error text differ.
                val items = itemsNode.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item")
                    }
                    SearchResultItem.parse(item)
                }
                return IteratorTakeRemaining(items)
            }
        }
    }
}
