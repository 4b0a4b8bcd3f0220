package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/** What triggered the current synchronization event. */
enum class SyncMediaSyncEventTrigger(val value: String) {
    /**
     * A scroll occurred in the reader view.
     */
    READER_VIEW_SCROLL("READER_VIEW_SCROLL"),
    
    /**
     * A navigation occurred in the reader view.
     */
    READER_VIEW_NAVIGATION("READER_VIEW_NAVIGATION"),
    
    /**
     * A seek to a new position on the Sync Media Timeline.
     */
    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK"),
    
    /**
     * Sync media playback progressed.
     */
    SYNC_MEDIA_PLAYBACK("SYNC_MEDIA_PLAYBACK");
    
    
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
    
    companion object {
        /**
         * Built on first use and then shared by every later parse call.
         */
        private val valueMapper by lazy {
            SyncMediaSyncEventTriggerValueMapInitializer()
        }
        
        /**
         * Any string that is not one of the four values throws; the comparison is case-sensitive.
         */
        fun parse(node: JsonNode): SyncMediaSyncEventTrigger {
            val parsedValue = this.valueMapper[node.asText()]
            if (parsedValue != null) {
                return parsedValue
            }
            
            throw IOException("JsonParser: Unexpected enum value for SyncMediaSyncEventTrigger: '" + node + "'")
        }
    }
}
