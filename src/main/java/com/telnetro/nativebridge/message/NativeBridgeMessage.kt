package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import java.io.IOException

/**
 * Base of every message that travels in an envelope's data. [type] names the message on the wire;
 * subclasses pass a fixed name and write their own fields after the ones written here.
 */
open class NativeBridgeMessage(val type: String) {
    /**
     * Writes the fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        // Written before anything else, so a subclass that calls super first keeps type at the
        // head of the object.
        generator.writeFieldName("type")
        generator.writeString(type)
    }
}
