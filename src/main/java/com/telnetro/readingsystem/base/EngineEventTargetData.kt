/*
 * Describes the target of an engine event and converts it to and from JSON. serialize writes six
 * fields, in a fixed order, into an object the caller has already opened. It hands the enum and
 * nested values to their own serialize methods. The companion parse reads the same keys back
 * through those types' parse methods. Null values are written as explicit JSON nulls, and parse
 * requires every key except objectType to be present, so output from serialize can be parsed back.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to ENGINE_EVENT_TARGET both here and in parse. The class and serialize are
 * open, so a subtype can carry a different objectType and extra fields.
 */
open class EngineEventTargetData(
    val frameworkComponent: EngineEventTargetFrameworkComponent,
    val locator: SimpleLocatorData?,
    val mediaType: kotlin.String,
    val nodeData: EngineEventTargetXmlElementNodeData?,
    val objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.ENGINE_EVENT_TARGET,
    val readerDocumentIndexInSpine: kotlin.Int?
) {

    /**
     * Writes no start or end object itself, so the caller must wrap the call in
     * writeStartObject/writeEndObject, as this method does for locator and nodeData. An override
     * can call this and then append its own fields.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("frameworkComponent")
        frameworkComponent.serialize(generator)
        // A null locator is written as "locator": null rather than left out, because parse throws
        // when the key is absent.
        if (locator != null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("locator")
        }
        generator.writeFieldName("mediaType")
        generator.writeString(mediaType)
        if (nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            nodeData.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("nodeData")
        }
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        if (readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
    }

    companion object {

        /**
         * Always returns a plain EngineEventTargetData, whatever objectType says. Throws
         * IOException when a required key is missing or a nested value has the wrong kind of node.
         */
        @Throws(IOException::class)
        fun parse(json: ObjectNode): EngineEventTargetData {

            val frameworkComponent = run {
                val node = json.get("frameworkComponent")
                    ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'frameworkComponent'")
                EngineEventTargetFrameworkComponent.parse(node)
            }

            val locator = run {
                val node = json.get("locator")
                    ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'locator'")
                // An explicit null gives a null locator, an object is parsed, and any other node,
                // such as a string, throws.
                if (node.isNull) null
                else if (node is ObjectNode) SimpleLocatorData.parse(node)
                else throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
            }

            val mediaType = run {
                val node = json.get("mediaType")
                    ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'mediaType'")
                // Any node kind is accepted and read as text, so a numeric 3 becomes the media
                // type "3".
                node.asText()
            }

            val nodeData = run {
                val node = json.get("nodeData")
                    ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'nodeData'")
                if (node.isNull) null
                else if (node is ObjectNode) EngineEventTargetXmlElementNodeData.parse(node)
                else throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $node")
            }

            val objectType = run {
                // Only a missing key falls back to the default. A key present with a null value is
                // passed to parse, where it matches no constant and throws.
                val node = json.get("objectType") ?: return@run EngineEventTargetObjectType.ENGINE_EVENT_TARGET
                EngineEventTargetObjectType.parse(node)
            }

            val readerDocumentIndexInSpine = run {
                val node = json.get("readerDocumentIndexInSpine")
                    ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'readerDocumentIndexInSpine'")
                // An explicit null gives null, and any other node is converted with asInt.
                if (node.isNull) null else node.asInt()
            }

            return EngineEventTargetData(
                frameworkComponent = frameworkComponent,
                locator = locator,
                mediaType = mediaType,
                nodeData = nodeData,
                objectType = objectType,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine
            )

        }
    }
}
