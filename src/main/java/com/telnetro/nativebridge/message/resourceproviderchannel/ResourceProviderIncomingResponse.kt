/*
 * Models the engine's answer to a ZIP archive information request, carrying a
 * ZipArchiveInformation. serialize writes type and then zipArchiveInformation as a nested object.
 * parse requires that property to exist and to be an object before passing it to
 * ZipArchiveInformation.parse.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import app.zip.ZipArchiveInformation
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Answers to ResourceProviderOutgoingRequest.
 */
sealed class ResourceProviderIncomingResponse(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchZipArchiveInformation(
        val zipArchiveInformation: ZipArchiveInformation,
    ) : ResourceProviderIncomingResponse("IResourceProviderFetchZipArchiveInformationResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("zipArchiveInformation")
            // The nested object is opened and closed here, and zipArchiveInformation.serialize is
            // called between the two calls to write its fields.
            generator.writeStartObject()
            zipArchiveInformation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                val zipArchiveInformationNode = node["zipArchiveInformation"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'zipArchiveInformation'")
                // A present value that is not an object, such as an array or a JSON null, throws
                // IOException with the actual node in the message.
                if (zipArchiveInformationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ZipArchiveInformation. Actual: $zipArchiveInformationNode")
                }
                val zipArchiveInformation = ZipArchiveInformation.parse(zipArchiveInformationNode)
                return FetchZipArchiveInformation(zipArchiveInformation)
            }
        }
    }
}
