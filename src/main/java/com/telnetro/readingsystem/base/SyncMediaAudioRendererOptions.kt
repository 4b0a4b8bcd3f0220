package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options of the audio renderer of a sync media timeline (a media overlay's audio). No member is
 * read on this side: it is sent as an empty object, and parse accepts any object.
 */
class SyncMediaAudioRendererOptions {
    /**
     * Writes no fields; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaAudioRendererOptions {
            // node is not read, so extra properties are ignored. serialize writes nothing back, so
            // they do not survive a round trip.
            return SyncMediaAudioRendererOptions()
        }
    }
}
