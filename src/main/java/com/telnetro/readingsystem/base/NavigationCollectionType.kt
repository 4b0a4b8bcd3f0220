/*
 * Maps each kind of navigation collection to a fixed string and back for JSON. serialize writes
 * the constant's string, and parse looks a node's text up in a table of all constants that is
 * built lazily on first use, throwing IOException when nothing matches.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Represents different types of navigation collections.
 */
public enum class NavigationCollectionType(public val value: String) {
    /**
     * Table of contents.
     */
    TOC("TOC"),
    /**
     * List of pages.
     */
    PAGE_LIST("PAGE_LIST"),
    /**
     * List of landmarks.
     */
    LANDMARKS("LANDMARKS"),
    /**
     * Custom collection.
     */
    CUSTOM("CUSTOM"),
    /**
     * List of audio clips.
     */
    LIST_OF_AUDIO_CLIPS("LIST_OF_AUDIO_CLIPS"),
    /**
     * List of illustrations.
     */
    LIST_OF_ILLUSTRATIONS("LIST_OF_ILLUSTRATIONS"),
    /**
     * List of tables.
     */
    LIST_OF_TABLES("LIST_OF_TABLES"),
    /**
     * List of video clips.
     */
    LIST_OF_VIDEO_CLIPS("LIST_OF_VIDEO_CLIPS");
    /**
     * Writes only a bare string value, so the generator must already be at a field value or array
     * slot.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    public companion object {
        /**
         * Built once on first access. Keys are each constant's value, which here equals its name,
         * so "TOC" maps to TOC.
         */
        private val valueMapper: Map<String, NavigationCollectionType> by lazy {
            val mapper: HashMap<String, NavigationCollectionType> = HashMap()
            for (inst: NavigationCollectionType in NavigationCollectionType.values()) {
                mapper[inst.value] = inst
            }
            mapper
        }
        @Throws(IOException::class)
        public fun parse(node: JsonNode): NavigationCollectionType {
            // The lookup is an exact, case-sensitive match, so "toc" or a numeric node gives null
            // and leads to the exception below.
            val inst: NavigationCollectionType? = valueMapper[node.asText()]
            
            if (inst == null) {
                throw IOException("JsonParser: Unexpected enum value for NavigationCollectionType: '${node}'")
            }
            
            return inst
        }
    }
}
