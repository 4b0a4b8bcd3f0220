/*
 * Models the native side's request that the engine read the layout of a ZIP archive held in a
 * registered data source. The request names the data source by id, gives its size and passes
 * ZipResourceProviderOptions. serialize writes type, dataSourceId, dataSourceSize and a nested
 * options object. parse reads the same fields back by name and throws IOException when one is
 * absent or when options is not an object.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import app.zip.ZipResourceProviderOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Requests to the reading engine's resource provider side.
 */
sealed class ResourceProviderOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Asks the engine to read the structure of the ZIP archive in a registered data source.
     */
    class FetchZipArchiveInformation(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val options: ZipResourceProviderOptions,
    ) : ResourceProviderOutgoingRequest("IResourceProviderFetchZipArchiveInformationRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("dataSourceSize")
            // dataSourceSize is a Long and is written as such, so sizes beyond the Int range, such
            // as 3000000000, keep their value.
            generator.writeNumber(dataSourceSize)
            generator.writeFieldName("options")
            // options needs its own object here, because ZipResourceProviderOptions.serialize is
            // called inside it.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                val dataSourceIdNode = node["dataSourceId"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceId'")
                val dataSourceId = dataSourceIdNode.asInt()
                val dataSourceSizeNode = node["dataSourceSize"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceSize'")
                // asLong reads the size back without an Int cast; nothing checks that it is
                // non-negative.
                val dataSourceSize = dataSourceSizeNode.asLong()
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'options'")
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $optionsNode")
                }
                val options = ZipResourceProviderOptions.parse(optionsNode)
                return FetchZipArchiveInformation(dataSourceId, dataSourceSize, options)
            }
        }
    }
}
