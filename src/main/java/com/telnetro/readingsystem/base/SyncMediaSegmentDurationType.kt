/*
 * Two duration kinds, FIXED and UNKNOWN, written as their value strings. parse looks the node's
 * text up in a map built lazily on first use and throws IOException for any other text, including
 * case variants such as "fixed" or a JSON null, whose text is "null".
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaSegmentDurationType(val value: String) {
    FIXED("FIXED"),
    UNKNOWN("UNKNOWN");
    
    
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
    
    companion object {
        private val valueMapper by lazy {
            SyncMediaSegmentDurationTypeValueMapInitializer()
        }
        
        fun parse(node: JsonNode): SyncMediaSegmentDurationType {
            val parsedValue = this.valueMapper[node.asText()]
            if (parsedValue != null) {
                return parsedValue
            }
            
            throw IOException("JsonParser: Unexpected enum value for SyncMediaSegmentDurationType: '" + node + "'")
        }
    }
}
