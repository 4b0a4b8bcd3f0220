/*
 * Carries the remote resource policy type (deny all, whitelist or allow all) across JSON:
 * serialize writes the entry's wire text, and parse finds the entry whose wire text equals the
 * node's text.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

@Suppress("EnumEntryName")
enum class EpubRemoteResourcePolicyType(val value: String) {
    DENY_ALL("DENY_ALL"),
    WHITELIST("WHITELIST"),
    ALLOW_ALL("ALLOW_ALL");

    @Suppress("unused")
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, EpubRemoteResourcePolicyType> by lazy {
            // The map is created lazily, once, on the first parse call.
            values().associateBy { value -> value.value }
        }

        @Suppress("unused")
        @Throws(IOException::class)
        fun parse(node: JsonNode): EpubRemoteResourcePolicyType {
            // Unknown text is reported as IOException rather than null, so callers must handle the
            // exception.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourcePolicyType: '$node'")
        }
    }
}
