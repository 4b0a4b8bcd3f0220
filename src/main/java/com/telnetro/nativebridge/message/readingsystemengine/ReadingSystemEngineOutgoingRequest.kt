/*
 * Defines the requests sent to the reading system engine across the native bridge and how each one
 * is written to and read from JSON. Each request is a subclass of a sealed base that passes a
 * fixed type name up to NativeBridgeMessage. Each subclass's serialize first lets the base write
 * its part and then streams its own fields through a Jackson JsonGenerator. Each subclass's
 * companion parse rebuilds the request from a Jackson ObjectNode tree under the same field names.
 * Nested option objects are written inside an object the caller of their serialize opens and
 * closes, and are parsed only when the node is an ObjectNode; a missing required field or a
 * wrongly shaped one ends parsing with an IOException.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.zip.ZipResourceProviderOptions
import pdf.PdfPublicationOptions
import java.io.IOException

/**
 * Because the class is sealed, the nested LoadPdf, LoadEpub and LoadEpubWithResourceProvider are
 * its only request kinds, and a `when` over it needs no else branch; the type string chosen by
 * each subclass labels the message for the receiving engine.
 */
sealed class ReadingSystemEngineOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * This override only delegates, so a subclass's call to super.serialize reaches
     * NativeBridgeMessage.serialize unchanged.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Asks the engine to open a PDF from a data source that is referred to only by an integer id
     * and its byte size, together with session and PDF option objects.
     */
    class LoadPdf(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val readingSessionOptions: ReadingSessionOptions,
        val pdfPublicationOptions: PdfPublicationOptions,
        val pdfReaderPublicationOptions: PdfReaderPublicationOptions
    ) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadPdfRequest") {
        /**
         * Writes fields only and opens no enclosing object, so the caller must already have
         * started a JSON object and must close it afterwards; the base class's output comes first
         * because super is called before any field.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)
            generator.writeFieldName("readingSessionOptions")
            // The options' serialize runs between a start and end written here, so it must emit
            // field entries only; writing its own start object would nest the fields one level too
            // deep.
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("pdfPublicationOptions")
            generator.writeStartObject()
            pdfPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("pdfReaderPublicationOptions")
            generator.writeStartObject()
            pdfReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Fields are looked up by name, so their order in the JSON does not matter.
             * ObjectNode.get returns null only when a key is absent, which is what triggers each
             * "Property missing" IOException.
             */
            fun parse(node: ObjectNode): LoadPdf {
                val dataSourceIdNode = node.get("dataSourceId")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'dataSourceId'")
                // asInt does not reject wrong types: a text node "42" gives 42, while "abc", true
                // or an explicit JSON null all give 0 instead of failing.
                val parsedDataSourceId = dataSourceIdNode.asInt()
                val dataSourceSizeNode = node.get("dataSourceSize")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'dataSourceSize'")
                // asLong keeps sizes above the Int range, e.g. 5000000000 survives intact, whereas
                // the same value read with asInt would not.
                val parsedDataSourceSize = dataSourceSizeNode.asLong()
                val readingSessionOptionsNode = node.get("readingSessionOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readingSessionOptions'")
                // An explicit JSON null is a NullNode rather than Kotlin null, so it passes the
                // missing check above and then fails here with the "Expected an object" message.
                val parsedReadingSessionOptions = when (readingSessionOptionsNode) {
                    is ObjectNode -> ReadingSessionOptions.parse(readingSessionOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: $readingSessionOptionsNode")
                }
                val pdfPublicationOptionsNode = node.get("pdfPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'pdfPublicationOptions'")
                val parsedPdfPublicationOptions = when (pdfPublicationOptionsNode) {
                    is ObjectNode -> PdfPublicationOptions.parse(pdfPublicationOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing PdfPublicationOptions. Actual: $pdfPublicationOptionsNode")
                }
                val pdfReaderPublicationOptionsNode = node.get("pdfReaderPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'pdfReaderPublicationOptions'")
                val parsedPdfReaderPublicationOptions = when (pdfReaderPublicationOptionsNode) {
                    is ObjectNode -> PdfReaderPublicationOptions.parse(pdfReaderPublicationOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: $pdfReaderPublicationOptionsNode")
                }
                return LoadPdf(
                    dataSourceId = parsedDataSourceId,
                    dataSourceSize = parsedDataSourceSize,
                    readingSessionOptions = parsedReadingSessionOptions,
                    pdfPublicationOptions = parsedPdfPublicationOptions,
                    pdfReaderPublicationOptions = parsedPdfReaderPublicationOptions
                )
            }
        }
    }

    /**
     * Like LoadPdf but for EPUB, adding the names of encryption methods and an optional ZIP
     * resource provider configuration that defaults to null.
     */
    class LoadEpub(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val encryptionMethodNames: List<String>,
        val epubReaderPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val zipResourceProviderOptions: ZipResourceProviderOptions? = null
    ) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)
            generator.writeFieldName("encryptionMethodNames")
            generator.writeStartArray()
            // Each name becomes one JSON string in order; an empty list is written as [] rather
            // than omitted, so parse always finds the required key.
            for (item in encryptionMethodNames) {
                generator.writeString(item)
            }
            generator.writeEndArray()
            generator.writeFieldName("epubReaderPublicationOptions")
            generator.writeStartObject()
            epubReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            // A null value leaves the key out entirely instead of writing null; parse maps an
            // absent key back to null, so the pair round-trips.
            if (zipResourceProviderOptions != null) {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                zipResourceProviderOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            fun parse(node: ObjectNode): LoadEpub {
                val dataSourceIdNode = node.get("dataSourceId")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'dataSourceId'")
                val parsedDataSourceId = dataSourceIdNode.asInt()
                val dataSourceSizeNode = node.get("dataSourceSize")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'dataSourceSize'")
                val parsedDataSourceSize = dataSourceSizeNode.asLong()
                val encryptionMethodNamesNode = node.get("encryptionMethodNames")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'encryptionMethodNames'")
                val parsedEncryptionMethodNames: MutableList<String> = mutableListOf()
                // Iterating a JsonNode yields array elements, but also the values of an object
                // node, and nothing at all for a scalar, so "encryptionMethodNames": "x" parses to
                // an empty list rather than throwing.
                for (listItemNode in encryptionMethodNamesNode) {
                    // asText converts non-text items instead of failing: the number 5 becomes "5",
                    // and a nested object or array becomes an empty string.
                    parsedEncryptionMethodNames += listItemNode.asText()
                }
                val epubReaderPublicationOptionsNode = node.get("epubReaderPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'epubReaderPublicationOptions'")
                val parsedEpubReaderPublicationOptions = when (epubReaderPublicationOptionsNode) {
                    is ObjectNode -> EpubReaderPublicationOptions.parse(epubReaderPublicationOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $epubReaderPublicationOptionsNode")
                }
                val readingSessionOptionsNode = node.get("readingSessionOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readingSessionOptions'")
                val parsedReadingSessionOptions = when (readingSessionOptionsNode) {
                    is ObjectNode -> ReadingSessionOptions.parse(readingSessionOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: $readingSessionOptionsNode")
                }
                // No elvis throw here, because this field is optional and absence is allowed.
                val zipResourceProviderOptionsNode = node.get("zipResourceProviderOptions")
                val parsedZipResourceProviderOptions = when (zipResourceProviderOptionsNode) {
                    // Only a truly absent key gives null; an explicit JSON null is a NullNode and
                    // takes the else branch, so it throws.
                    null -> null
                    is ObjectNode -> ZipResourceProviderOptions.parse(zipResourceProviderOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $zipResourceProviderOptionsNode")
                }
                return LoadEpub(
                    dataSourceId = parsedDataSourceId,
                    dataSourceSize = parsedDataSourceSize,
                    encryptionMethodNames = parsedEncryptionMethodNames,
                    epubReaderPublicationOptions = parsedEpubReaderPublicationOptions,
                    readingSessionOptions = parsedReadingSessionOptions,
                    zipResourceProviderOptions = parsedZipResourceProviderOptions
                )
            }
        }
    }

    /**
     * Loads an EPUB whose resources come through a resource provider described by
     * NativeResourceProviderOptions, so unlike the other two requests it carries no data source id
     * or size.
     */
    class LoadEpubWithResourceProvider(
        val epubReaderPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val resourceProviderOptions: NativeResourceProviderOptions,
        val ocfHashSignature: String,
        val enableBuiltinEncryptionMethods: Boolean
    ) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubWithResourceProviderRequest") {
        /**
         * Same contract as the other serialize methods: fields only, after the base class's
         * output, inside an object the caller owns.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("epubReaderPublicationOptions")
            generator.writeStartObject()
            epubReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("resourceProviderOptions")
            generator.writeStartObject()
            resourceProviderOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("ocfHashSignature")
            // The signature is sent as a plain JSON string with no check on its content; an empty
            // string is written as "".
            generator.writeString(ocfHashSignature)
            generator.writeFieldName("enableBuiltinEncryptionMethods")
            generator.writeBoolean(enableBuiltinEncryptionMethods)
        }

        companion object {
            fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
                val epubReaderPublicationOptionsNode = node.get("epubReaderPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'epubReaderPublicationOptions'")
                val parsedEpubReaderPublicationOptions = when (epubReaderPublicationOptionsNode) {
                    is ObjectNode -> EpubReaderPublicationOptions.parse(epubReaderPublicationOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $epubReaderPublicationOptionsNode")
                }
                val readingSessionOptionsNode = node.get("readingSessionOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readingSessionOptions'")
                val parsedReadingSessionOptions = when (readingSessionOptionsNode) {
                    is ObjectNode -> ReadingSessionOptions.parse(readingSessionOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: $readingSessionOptionsNode")
                }
                val resourceProviderOptionsNode = node.get("resourceProviderOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'resourceProviderOptions'")
                val parsedResourceProviderOptions = when (resourceProviderOptionsNode) {
                    is ObjectNode -> NativeResourceProviderOptions.parse(resourceProviderOptionsNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing NativeResourceProviderOptions. Actual: $resourceProviderOptionsNode")
                }
                val ocfHashSignatureNode = node.get("ocfHashSignature")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'ocfHashSignature'")
                // asText never fails on wrong types: a number gives its decimal text, and an
                // explicit JSON null gives the text "null" rather than an exception.
                val parsedOcfHashSignature = ocfHashSignatureNode.asText()
                val enableBuiltinEncryptionMethodsNode = node.get("enableBuiltinEncryptionMethods")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'enableBuiltinEncryptionMethods'")
                // asBoolean is lenient: true, the text "true" and any non-zero number give true,
                // while other text such as "yes", zero or null give false.
                val parsedEnableBuiltinEncryptionMethods = enableBuiltinEncryptionMethodsNode.asBoolean()
                // Every field in this request is required, so reaching this point means all five
                // keys were present, though the scalar ones may have been converted as described
                // above.
                return LoadEpubWithResourceProvider(
                    epubReaderPublicationOptions = parsedEpubReaderPublicationOptions,
                    readingSessionOptions = parsedReadingSessionOptions,
                    resourceProviderOptions = parsedResourceProviderOptions,
                    ocfHashSignature = parsedOcfHashSignature,
                    enableBuiltinEncryptionMethods = parsedEnableBuiltinEncryptionMethods
                )
            }
        }
    }
}
