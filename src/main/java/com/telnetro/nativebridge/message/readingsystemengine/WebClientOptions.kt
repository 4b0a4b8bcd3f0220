/*
 * Holds two boolean switches for the engine's web client and converts them to and from JSON
 * fields. serialize writes smilSynchronize and then fetchResourceProviderData into an object the
 * caller opens. parse requires both properties and throws IOException for the first absent one.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Switches for the engine's web client, sent with the engine configuration.
 */
data class WebClientOptions(
    val smilSynchronize: Boolean,
    val fetchResourceProviderData: Boolean,
) {
    /**
     * Writes the fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("smilSynchronize")
        generator.writeBoolean(smilSynchronize)
        generator.writeFieldName("fetchResourceProviderData")
        generator.writeBoolean(fetchResourceProviderData)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): WebClientOptions {
            val smilSynchronizeNode = node["smilSynchronize"] ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'smilSynchronize'")
            // Presence is checked but type is not: asBoolean turns a value it cannot read as a
            // boolean into false, so the switch ends up false rather than throwing.
            val smilSynchronize = smilSynchronizeNode.asBoolean()
            val fetchResourceProviderDataNode = node["fetchResourceProviderData"] ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'fetchResourceProviderData'")
            val fetchResourceProviderData = fetchResourceProviderDataNode.asBoolean()
            return WebClientOptions(smilSynchronize, fetchResourceProviderData)
        }
    }
}
