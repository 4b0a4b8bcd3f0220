package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The licence key and secret that the app set with TelnetroReaderFramework.setLicenseOptions;
 * the engine verifies them with its licence server.
 */
data class ReadingSystemEngineLicenseOptions(
    val apiKey: String,
    val apiSecret: String,
) {
    /**
     * Writes the fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Both values are written verbatim as JSON strings. The generator escapes them; nothing
        // here trims or checks them.
        generator.writeFieldName("apiKey")
        generator.writeString(apiKey)
        generator.writeFieldName("apiSecret")
        generator.writeString(apiSecret)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSystemEngineLicenseOptions {
            val apiKeyNode = node["apiKey"] ?: throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'apiKey'")
            // Only absence throws. Any present value, for either field, is read through asText
            // without further checks.
            val apiKey = apiKeyNode.asText()
            val apiSecretNode = node["apiSecret"] ?: throw IOException("JsonParser: Property missing when parsing ReadingSystemEngineLicenseOptions: 'apiSecret'")
            val apiSecret = apiSecretNode.asText()
            return ReadingSystemEngineLicenseOptions(apiKey, apiSecret)
        }
    }
}
