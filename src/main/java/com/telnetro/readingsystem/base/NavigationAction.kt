package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Represents different types of navigation that can be performed in the publication.
 */
public enum class NavigationAction(public val value: String) {
    /**
     * Navigate to the first renderable page of the next content range.
     */
    NEXT_CONTENT_RANGE("NEXT_CONTENT_RANGE"),
    /**
     * Navigate to the last renderable page of the previous content range.
     */
    PREVIOUS_CONTENT_RANGE("PREVIOUS_CONTENT_RANGE"),
    /**
     * Navigate to the next renderable page.
     */
    NEXT_RENDERABLE_PAGE("NEXT_RENDERABLE_PAGE"),
    /**
     * Navigate to the previous renderable page.
     */
    PREVIOUS_RENDERABLE_PAGE("PREVIOUS_RENDERABLE_PAGE"),
    /**
     * Navigate to the current page
     */
    CURRENT("CURRENT"),
    /**
     * Navigate to a specific location in the publication.
     */
    GOTO("GOTO");
    /**
     * Writes the bare value string, not an object, so the JSON form is exactly the text that parse
     * looks up, for example "GOTO".
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    public companion object {
        /**
         * Built on first use from every constant's value. Because each value equals its constant
         * name, a renamed value would change the JSON spelling and break older data.
         */
        private val valueMapper: Map<String, NavigationAction> by lazy {
            val mapper: HashMap<String, NavigationAction> = HashMap()
            for (inst: NavigationAction in NavigationAction.values()) {
                mapper[inst.value] = inst
            }
            mapper
        }
        @Throws(IOException::class)
        public fun parse(node: JsonNode): NavigationAction {
            // asText turns a non-text node into text, so a number or object simply misses the
            // lookup rather than failing earlier.
            val inst: NavigationAction? = valueMapper[node.asText()]
            
            if (inst == null) {
                // Any unknown or differently cased string ends up here, since the lookup is exact;
                // a newer engine sending a new action will therefore fail to parse.
                throw IOException("JsonParser: Unexpected enum value for NavigationAction: '${node}'")
            }
            
            return inst
        }
    }
}
