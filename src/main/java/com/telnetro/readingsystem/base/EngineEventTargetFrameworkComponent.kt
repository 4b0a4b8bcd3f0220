/*
 * Converts the framework component of an event target to and from a JSON string that equals the
 * constant's name. parse looks the node's text up in a map built on first use, keyed by each
 * constant's value. Matching is case-sensitive, so "reader_view" throws IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * An enum value indicating which component the event target is.
 */
enum class EngineEventTargetFrameworkComponent(val value: kotlin.String) {

    APP_WINDOW("APP_WINDOW"),

    READER_DOCUMENT("READER_DOCUMENT"),

    READER_VIEW("READER_VIEW"),

    READER_VIEW_ANNOTATION("READER_VIEW_ANNOTATION");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {

        private val valueMapper: Map<kotlin.String, EngineEventTargetFrameworkComponent> by lazy {
            val map = HashMap<kotlin.String, EngineEventTargetFrameworkComponent>()
            enumValues<EngineEventTargetFrameworkComponent>().forEach {
                map[it.value] = it
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode) =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetFrameworkComponent: '$node'")

    }
}
