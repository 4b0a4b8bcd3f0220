package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import java.io.IOException

/**
 * Base of the events that a reader view sends. Subclasses pass their own objectType and call
 * serialize first, so objectType and type lead every event object.
 */
public open class ReaderViewEngineEventData(
    public val objectType: EngineEventDataObjectType = EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT,
    public val type: EngineEventDataType,
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    public open fun serialize(generator: JsonGenerator) {
        // objectType goes first, then type. Both enums write their own values, so only the field
        // names are written here.
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        generator.writeFieldName("type")
        type.serialize(generator)
    }
}
