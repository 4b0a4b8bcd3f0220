package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/** Specifies how the ReadingSystem should wait when synchronizing from the media to the content view. */
enum class SyncMediaReaderViewSynchronizationWaitBehavior(val value: String) {
    /** Waits when synchronizing to a segment outside the adjacent segments. */
    WAIT_OUTSIDE_ADJACENT("WAIT_OUTSIDE_ADJACENT"),
    
    /** Waits when synchronizing to a segment outside the currently visible segments. */
    WAIT_OUTSIDE_VISIBLE("WAIT_OUTSIDE_VISIBLE"),
    
    /** Don't wait when synchronizing to a segment outside the currently visible segments. */
    DONT_WAIT("DONT_WAIT");
    
    
    /**
     * Emits only the string value; the enclosing field name must be written by the caller.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
    
    companion object {
        /**
         * Built once on the first parse call; the map is only read after that.
         */
        private val valueMapper by lazy {
            SyncMediaReaderViewSynchronizationWaitBehaviorValueMapInitializer()
        }
        
        /**
         * Unknown, differently cased or non-string input throws IOException rather than returning
         * null or a default.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationWaitBehavior {
            val parsedValue = this.valueMapper[node.asText()]
            if (parsedValue != null) {
                return parsedValue
            }
            
            throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationWaitBehavior: '" + node + "'")
        }
    }
}
