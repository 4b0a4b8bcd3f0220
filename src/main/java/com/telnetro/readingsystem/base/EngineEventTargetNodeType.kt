/*
 * Encodes the target node type as a JSON number rather than a string. parse reads the node with
 * asInt and looks the result up in a map built on first use, keyed by code. The codes are not
 * contiguous, so 2 matches nothing and throws IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetNodeType(val value: kotlin.Int) {

    UNKNOWN(0),
    XML_ELEMENT(1),
    SYNC_MEDIA_XML_ELEMENT(101);

    fun serialize(generator: JsonGenerator) {
        generator.writeNumber(value)
    }

    companion object {

        private val valueMapper: Map<kotlin.Int, EngineEventTargetNodeType> by lazy {
            val map = HashMap<kotlin.Int, EngineEventTargetNodeType>()
            enumValues<EngineEventTargetNodeType>().forEach {
                map[it.value] = it
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode) =
            valueMapper[node.asInt()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetNodeType: '$node'")

    }
}
