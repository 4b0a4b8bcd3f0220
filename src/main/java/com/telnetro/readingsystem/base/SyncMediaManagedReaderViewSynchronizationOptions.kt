package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for the reader view synchronization that a SyncMediaPlayer manages during playback.
 * The app sets none, so it carries none: the engine uses its defaults.
 */
class SyncMediaManagedReaderViewSynchronizationOptions {
    /**
     * Writes the fields only (there are none); the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
    }

    companion object {
        /**
         * node is not read, so any object parses, including one with properties. Those properties
         * are dropped, and serialize writes nothing back.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaManagedReaderViewSynchronizationOptions = SyncMediaManagedReaderViewSynchronizationOptions()
    }
}
