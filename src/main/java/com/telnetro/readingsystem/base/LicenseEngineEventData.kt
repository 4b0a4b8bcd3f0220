package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A licence event of the reading system engine; type tells the reading session's state
 * (LICENSE_READING_SESSION_STARTED, LICENSE_READING_SESSION_BLOCKED ...).
 */
public class LicenseEngineEventData(
    public val objectType: EngineEventDataObjectType = EngineEventDataObjectType.LICENSE_ENGINE_EVENT,
    public val type: EngineEventDataType,
    /**
     * Why the session is in this state, or null when the engine gives no reason.
     */
    public val reason: String?,
) {
    /**
     * Writes fields only; the caller opens and closes the object. A null reason is written as JSON
     * null.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // This class has no base class to write objectType and type, so it writes them itself, in
        // the same order as the reader view events.
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        generator.writeFieldName("type")
        type.serialize(generator)
        if (reason != null) {
            generator.writeFieldName("reason")
            generator.writeString(reason)
        } else {
            // reason is always written, as text or as null, so the key is present in every
            // message.
            generator.writeNullField("reason")
        }
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to LICENSE_ENGINE_EVENT; reason may be absent
         * or null.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): LicenseEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only a missing objectType gets the default; a present value is kept as parsed.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.LICENSE_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val reasonNode = node["reason"]
            // A JSON null and an absent key both give null; any other value is taken as its text.
            val reason = if (reasonNode == null || reasonNode.isNull) null else reasonNode.asText()

            return LicenseEngineEventData(
                objectType = objectType,
                type = type,
                reason = reason,
            )
        }
    }
}
