/*
 * Converts the kind of event target to and from a JSON string equal to the constant's name, and
 * throws IOException on any other text. EngineEventTargetData writes this value for every target,
 * and its parse substitutes ENGINE_EVENT_TARGET only when the key is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetObjectType(val value: String) {

    ENGINE_EVENT_TARGET("ENGINE_EVENT_TARGET"),
    SYNC_MEDIA_SEGMENT_TARGET("SYNC_MEDIA_SEGMENT_TARGET");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<kotlin.String, EngineEventTargetObjectType> by lazy {
            val map = HashMap<kotlin.String, EngineEventTargetObjectType>()
            enumValues<EngineEventTargetObjectType>().forEach {
                map[it.value] = it
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode) =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetObjectType: '$node'")

    }
}
