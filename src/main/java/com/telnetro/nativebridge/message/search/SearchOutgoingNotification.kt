/*
 * Encodes and decodes the notifications that drive native search: creating and destroying agents
 * and queries, attaching a query to an agent, destroying an iterator, and running a query over
 * documents into an iterator. Each subclass carries a fixed type string and writes its own fields
 * after super.serialize. Its companion parse reads the same field names back from an ObjectNode.
 * Required properties must be present, but numeric ids are read with asInt and so are not
 * type-checked. The iterator id given to ExecuteQuery is the kind SearchOutgoingRequest and
 * DestroyIterator carry.
 */
package com.telnetro.nativebridge.message.search

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import java.io.IOException

/**
 * Notifications sent to the search side of the reading engine. Agents, queries and iterators are
 * named by ids the native side hands out; each notification carries the ids it acts on.
 */
sealed class SearchOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * No payload; subclasses call it first.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * A null queryId detaches the agent from any query.
     */
    class AgentSetQuery(
        val agentId: Int,
        val queryId: Int?,
    ) : SearchOutgoingNotification("ISearchAgentSetQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
            // queryId is always written, as a number or as an explicit JSON null, so the key is
            // present either way.
            if (queryId != null) {
                generator.writeFieldName("queryId")
                generator.writeNumber(queryId)
            } else {
                generator.writeNullField("queryId")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AgentSetQuery {
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing AgentSetQuery: 'agentId'")
                // asInt does not fail on a wrong type: text such as "12" parses to 12, other
                // non-numbers give 0, and 2.9 truncates to 2.
                val agentId = agentIdNode.asInt()
                val queryIdNode = node["queryId"]
                // An absent field and a JSON null both give null, so AgentSetQuery(7, null) comes
                // back the same whether or not the sender wrote the null.
                val queryId: Int? = if (queryIdNode == null || queryIdNode.isNull) {
                    null
                } else {
                    queryIdNode.asInt()
                }
                return AgentSetQuery(agentId, queryId)
            }
        }
    }

    class CreateAgent(
        val agentId: Int,
    ) : SearchOutgoingNotification("ISearchCreateAgentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateAgent {
                // Only absence throws; a JSON null agentId is present and asInt turns it into
                // agent 0.
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing CreateAgent: 'agentId'")
                val agentId = agentIdNode.asInt()
                return CreateAgent(agentId)
            }
        }
    }

    class CreateTextQuery(
        val queryId: Int,
        val queryString: String,
        val options: TextSearchQueryOptions,
    ) : SearchOutgoingNotification("ISearchCreateTextQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(queryId)
            generator.writeFieldName("queryString")
            generator.writeString(queryString)
            generator.writeFieldName("options")
            // options is nested as its own object; the braces are written here around
            // options.serialize.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateTextQuery {
                // Checks run in the order queryId, queryString, options, so a node missing several
                // reports the earliest of these.
                val queryIdNode = node["queryId"] ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: 'queryId'")
                val queryId = queryIdNode.asInt()
                val queryStringNode = node["queryString"] ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: 'queryString'")
                // asText returns the text form of any node, so a number 5 becomes "5" and a JSON
                // null becomes "null".
                val queryString = queryStringNode.asText()
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: 'options'")
                // Unlike the id fields, options is type-checked: a null or non-object value throws
                // here.
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing TextSearchQueryOptions. Actual: $optionsNode")
                }
                val options = TextSearchQueryOptions.parse(optionsNode)
                return CreateTextQuery(queryId, queryString, options)
            }
        }
    }

    /**
     * Same shape as CreateAgent: only agentId, differing in the type string.
     */
    class DestroyAgent(
        val agentId: Int,
    ) : SearchOutgoingNotification("ISearchDestroyAgentNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroyAgent {
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing DestroyAgent: 'agentId'")
                val agentId = agentIdNode.asInt()
                return DestroyAgent(agentId)
            }
        }
    }

    /**
     * DestroyIterator and DestroyQuery follow the same single-id pattern, with iteratorId and
     * queryId.
     */
    class DestroyIterator(
        val iteratorId: Int,
    ) : SearchOutgoingNotification("ISearchDestroyIteratorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroyIterator {
                val iteratorIdNode = node["iteratorId"] ?: throw IOException("JsonParser: Property missing when parsing DestroyIterator: 'iteratorId'")
                val iteratorId = iteratorIdNode.asInt()
                return DestroyIterator(iteratorId)
            }
        }
    }

    class DestroyQuery(
        val queryId: Int,
    ) : SearchOutgoingNotification("ISearchDestroyQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(queryId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroyQuery {
                val queryIdNode = node["queryId"] ?: throw IOException("JsonParser: Property missing when parsing DestroyQuery: 'queryId'")
                val queryId = queryIdNode.asInt()
                return DestroyQuery(queryId)
            }
        }
    }

    /**
     * Runs the query over the given reader documents; results are read through the iterator id.
     */
    class ExecuteQuery(
        val queryId: Int,
        val iteratorId: Int,
        val readerDocumentIndexes: List<ReaderPublicationDocumentIndexes>,
    ) : SearchOutgoingNotification("ISearchExecuteQueryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(queryId)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
            generator.writeFieldName("readerDocumentIndexes")
            // Each ReaderPublicationDocumentIndexes writes only its two fields, so the braces
            // around each element are written here; an empty list gives an empty array.
            generator.writeStartArray()
            for (item in readerDocumentIndexes) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ExecuteQuery {
                // queryId is checked before iteratorId, so a node lacking both reports queryId.
                val queryIdNode = node["queryId"] ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: 'queryId'")
                val queryId = queryIdNode.asInt()
                val iteratorIdNode = node["iteratorId"] ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: 'iteratorId'")
                val iteratorId = iteratorIdNode.asInt()
                val readerDocumentIndexesNode = node["readerDocumentIndexes"] ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: 'readerDocumentIndexes'")
                // As with the search responses, the node is iterated without an array check: null
                // yields an empty list and an object contributes its field values; every element
                // must be an object.
                val readerDocumentIndexes = readerDocumentIndexesNode.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: $item")
                    }
                    ReaderPublicationDocumentIndexes.parse(item)
                }
                return ExecuteQuery(queryId, iteratorId, readerDocumentIndexes)
            }
        }
    }
}
