package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A media object of a Sync Media Timeline (the media that its segments play). The app reads none
 * of its properties, so it carries none.
 */
class SyncMediaObjectData {
    /**
     * Writes the fields only (there are none); the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        /**
         * Any object parses to a new empty instance. Its properties are not read, so they are lost
         * when it is serialized again.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaObjectData = SyncMediaObjectData()
    }
}
