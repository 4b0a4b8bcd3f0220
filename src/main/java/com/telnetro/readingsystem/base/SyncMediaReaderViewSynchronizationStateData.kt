package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The state of a sync media player's synchronization with the reader view, as the
 * ReaderViewSynchronizationStateChanged notification carries it. No file reads a field of it yet,
 * so it holds none; parse accepts any object.
 */
public class SyncMediaReaderViewSynchronizationStateData {
    /**
     * Writes no fields; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
    }

    public companion object {
        /**
         * node is never read, so any object, with or without properties, parses to a new empty
         * instance. serialize gives back {} once the caller adds braces.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaReaderViewSynchronizationStateData =
            SyncMediaReaderViewSynchronizationStateData()
    }
}
