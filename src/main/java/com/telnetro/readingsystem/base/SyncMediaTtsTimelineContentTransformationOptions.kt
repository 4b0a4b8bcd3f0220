package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How the content is transformed into the text a TTS sync media timeline speaks. No member is
 * read on this side: it is sent as an empty object, and parse accepts any object.
 */
class SyncMediaTtsTimelineContentTransformationOptions {
    /**
     * Writes no fields; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTtsTimelineContentTransformationOptions {
            // The node's contents are ignored, so unknown members never fail. The class has no
            // equals, so two instances compare unequal.
            return SyncMediaTtsTimelineContentTransformationOptions()
        }
    }
}
