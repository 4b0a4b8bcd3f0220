/*
 * Models two search notifications about one agent's annotations in one reader document: one
 * replaces them with annotations for a list of SearchResultItem, the other removes them. Both
 * carry agentId, publicationId and readerDocumentIndex, which together pick the agent and the
 * document. serialize writes type first and then these three fields, and AgentReplaceAnnotations
 * adds an items array. Each parse reads the fields by name and throws IOException for an absent
 * one.
 */
package com.telnetro.nativebridge.message.search

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SearchResultItem
import java.io.IOException

/**
 * Notifications from the search side about a search agent's annotations in one reader document,
 * named by its publication id and reader document index.
 */
sealed class SearchIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds no fields; subclasses rely on it only to reach the type field of NativeBridgeMessage.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * The agent's annotations in that document are to be replaced by ones for these items.
     */
    class AgentReplaceAnnotations(
        val agentId: Int,
        val publicationId: Int,
        val readerDocumentIndex: Int,
        val items: List<SearchResultItem>,
    ) : SearchIncomingNotification("ISearchAgentReplaceAnnotationsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)
            generator.writeFieldName("items")
            // items is written as an array with one object per SearchResultItem, each opened and
            // closed here around item.serialize; an empty list gives [].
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
            fun parse(node: ObjectNode): AgentReplaceAnnotations {
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'agentId'")
                val agentId = agentIdNode.asInt()
                val publicationIdNode = node["publicationId"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val readerDocumentIndexNode = node["readerDocumentIndex"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'readerDocumentIndex'")
                val readerDocumentIndex = readerDocumentIndexNode.asInt()
                // items must be present, but an empty array is accepted and yields an empty list.
                val itemsNode = node["items"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'items'")
                // map iterates over the node's elements. Each element of an array must be an
                // object or the whole parse throws, while a scalar items value has no elements and
                // yields an empty list.
                val items = itemsNode.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item")
                    }
                    SearchResultItem.parse(item)
                }
                return AgentReplaceAnnotations(agentId, publicationId, readerDocumentIndex, items)
            }
        }
    }

    /**
     * Has the same three keys as AgentReplaceAnnotations but no items; it asks for that agent's
     * annotations in the document to be removed.
     */
    class AgentRemoveAnnotations(
        val agentId: Int,
        val publicationId: Int,
        val readerDocumentIndex: Int,
    ) : SearchIncomingNotification("ISearchAgentRemoveAnnotationsNotification") {
        /**
         * The field order matches AgentReplaceAnnotations up to items, so on the wire the two
         * differ only in type and the items array.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)
            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AgentRemoveAnnotations {
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'agentId'")
                val agentId = agentIdNode.asInt()
                val publicationIdNode = node["publicationId"] ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'publicationId'")
                val publicationId = publicationIdNode.asInt()
                val readerDocumentIndexNode = node["readerDocumentIndex"] ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'readerDocumentIndex'")
                val readerDocumentIndex = readerDocumentIndexNode.asInt()
                // Absent fields throw in the order agentId, publicationId, readerDocumentIndex;
                // present non-numeric values become 0 through asInt.
                return AgentRemoveAnnotations(agentId, publicationId, readerDocumentIndex)
            }
        }
    }
}
