/*
 * Models the outcome of the engine's licence check sent to the native side, wrapping a
 * LicenseEngineEventData. serialize writes type and then licenseEvent as a nested object. parse
 * requires licenseEvent to be present and to be an object before handing it to
 * LicenseEngineEventData.parse.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.LicenseEngineEventData
import java.io.IOException

/**
 * Notifications the reading system engine sends to the native side.
 */
sealed class ReadingSystemEngineIncomingNotification(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * The outcome of the engine's licence check.
     */
    class LicenseEvent(
        val licenseEvent: LicenseEngineEventData,
    ) : ReadingSystemEngineIncomingNotification("IReadingSystemEngineLicenseEventNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("licenseEvent")
            // The nested object is opened and closed here, and licenseEvent.serialize is called
            // inside it to write the event's own fields.
            generator.writeStartObject()
            licenseEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): LicenseEvent {
                val licenseEventNode = node["licenseEvent"] ?: throw IOException("JsonParser: Property missing when parsing LicenseEvent: 'licenseEvent'")
                // A licenseEvent that is present but not an object, such as a string or a JSON
                // null, is rejected with IOException rather than passed on.
                if (licenseEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing LicenseEngineEventData. Actual: $licenseEventNode")
                }
                val licenseEvent = LicenseEngineEventData.parse(licenseEventNode)
                return LicenseEvent(licenseEvent)
            }
        }
    }
}
