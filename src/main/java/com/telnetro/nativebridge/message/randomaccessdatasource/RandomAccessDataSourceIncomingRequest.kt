/*
 * Models the engine's requests for byte ranges of a native data source; Fetch is the only kind
 * here. Fetch.serialize writes type and then sourceId, start and end, and Fetch.parse reads them
 * back by name, throwing IOException for any absent property.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Requests from the reading engine for bytes of a data source that the native side registered.
 */
sealed class RandomAccessDataSourceIncomingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds no fields, so every subclass's output begins with the type field written by
     * NativeBridgeMessage.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Asks for the bytes from start to end of the data source with id sourceId.
     */
    class Fetch(
        val sourceId: Int,
        val start: Long,
        val end: Long,
    ) : RandomAccessDataSourceIncomingRequest("IRandomAccessDataSourceFetchRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("sourceId")
            generator.writeNumber(sourceId)
            generator.writeFieldName("start")
            generator.writeNumber(start)
            generator.writeFieldName("end")
            generator.writeNumber(end)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Fetch {
                val sourceIdNode = node["sourceId"] ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'sourceId'")
                // asInt coerces rather than checks: a textual "7" gives 7 and a non-numeric value
                // gives 0.
                val sourceId = sourceIdNode.asInt()
                val startNode = node["start"] ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'start'")
                val start = startNode.asLong()
                val endNode = node["end"] ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'end'")
                // start and end are taken as given; parse does not check that start is at most
                // end.
                val end = endNode.asLong()
                return Fetch(sourceId, start, end)
            }
        }
    }
}
