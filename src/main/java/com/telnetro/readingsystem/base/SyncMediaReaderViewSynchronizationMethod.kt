package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Specify which method to use when synchronizing the media and the reader view.
 */
enum class SyncMediaReaderViewSynchronizationMethod(val value: String) {
    /**
     * Synchronizes the content view by navigating to the position of the media.
     */
    READER_VIEW_GOTO("READER_VIEW_GOTO"),
    
    /** Synchronizes the content view by navigating to the next page. */
    READER_VIEW_NEXT("READER_VIEW_NEXT"),
    
    /** Synchronizes the content view by navigating to the previous page. */
    READER_VIEW_PREVIOUS("READER_VIEW_PREVIOUS"),
    
    /**
     * Synchronizes the media playback by seeking to the position of the content view.
     */
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK");
    
    
    /**
     * Writes the bare string value, with no field name, so the caller must already have written
     * the field name or be inside an array.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    
    companion object {
        /**
         * The lookup map is built on first parse and reused, so adding a constant needs no other
         * change here.
         */
        private val valueMapper by lazy {
            SyncMediaReaderViewSynchronizationMethodValueMapInitializer()
        }
        
        /**
         * Matching is exact and case-sensitive against the value strings; asText() on a non-text
         * node gives its text form or an empty string, which matches no entry and so throws.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationMethod {
            val parsedValue = this.valueMapper[node.asText()]
            if (parsedValue != null) {
                return parsedValue
            }
            
            throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationMethod: '" + node + "'")
        }
    }
}
