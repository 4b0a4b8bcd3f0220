/*
 * Encodes and decodes the three requests that pull results from a search iterator, each carrying
 * iteratorId and, for IteratorTake, a count n. serialize writes the base fields through super and
 * then these numbers; each companion parse requires every field to be present and reads it with
 * asInt.
 */
package com.telnetro.nativebridge.message.search

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Requests that read search results from an iterator the native side created with
 * ExecuteQuery; the answer is the SearchIncomingResponse of the same name.
 */
sealed class SearchOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Its answer, SearchIncomingResponse.IteratorNext, carries a single item.
     */
    class IteratorNext(
        val iteratorId: Int,
    ) : SearchOutgoingRequest("ISearchIteratorNextRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorNext {
                // A present but non-numeric iteratorId is not rejected: asInt yields 0 for it, and
                // numeric text such as "4" parses to 4.
                val iteratorIdNode = node["iteratorId"] ?: throw IOException("JsonParser: Property missing when parsing IteratorNext: 'iteratorId'")
                val iteratorId = iteratorIdNode.asInt()
                return IteratorNext(iteratorId)
            }
        }
    }

    /**
     * Asks for at most n items.
     */
    class IteratorTake(
        val iteratorId: Int,
        val n: Int,
    ) : SearchOutgoingRequest("ISearchIteratorTakeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
            // n is written and parsed as given, with no range check here; n = 0 or a negative
            // value passes through unchanged.
            generator.writeFieldName("n")
            generator.writeNumber(n)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTake {
                val iteratorIdNode = node["iteratorId"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'iteratorId'")
                val iteratorId = iteratorIdNode.asInt()
                // n is checked after iteratorId, so a node missing both reports iteratorId.
                val nNode = node["n"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'n'")
                val n = nNode.asInt()
                return IteratorTake(iteratorId, n)
            }
        }
    }

    /**
     * Has no count; its answer, the IteratorTakeRemaining response, carries the items as a list.
     */
    class IteratorTakeRemaining(
        val iteratorId: Int,
    ) : SearchOutgoingRequest("ISearchIteratorTakeRemainingRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("iteratorId")
            generator.writeNumber(iteratorId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTakeRemaining {
                val iteratorIdNode = node["iteratorId"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTakeRemaining: 'iteratorId'")
                val iteratorId = iteratorIdNode.asInt()
                return IteratorTakeRemaining(iteratorId)
            }
        }
    }
}
