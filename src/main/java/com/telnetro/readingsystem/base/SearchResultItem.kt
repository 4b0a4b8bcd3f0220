/*
 * Holds one search hit and converts it to and from JSON with Jackson. serialize writes five fields
 * as name/value pairs into an object the caller has already opened, nesting the locator in its own
 * object, and parse reads the same five names back from an ObjectNode. A missing field, or a
 * locator that is not an object, makes parse throw IOException; the other values are coerced
 * rather than type-checked.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Represents a search hit
 * @param locator Locator of the search match
 * @param matchingText The text that matches the search query
 * @param readerDocumentIndexInSpine The spine index of the reader document containing the search match
 * @param textAfter Text after the search match
 * @param textBefore Text before the search match
 */
public data class SearchResultItem(
    val locator: SimpleLocatorData,
    val matchingText: String,
    val readerDocumentIndexInSpine: Int,
    val textAfter: String,
    val textBefore: String,
) {
    /**
     * Writes fields only, so the caller must call writeStartObject before and writeEndObject
     * after, or the output is not a complete object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("locator")
        // The locator writes only its own fields, so its braces are opened and closed here.
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("matchingText")
        generator.writeString(matchingText)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)
        generator.writeFieldName("textAfter")
        generator.writeString(textAfter)
        generator.writeFieldName("textBefore")
        generator.writeString(textBefore)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SearchResultItem {
            // Each field is looked up under the same name that serialize writes.
            val locatorNode: JsonNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'locator'")
            if (locatorNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
            val locator: SimpleLocatorData = SimpleLocatorData.parse(locatorNode)

            val matchingTextNode: JsonNode = node.get("matchingText") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'matchingText'")
            val matchingText: String = matchingTextNode.asText()

            val readerDocumentIndexInSpineNode: JsonNode = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'readerDocumentIndexInSpine'")
            // asInt returns 0 instead of failing when the value cannot be read as a number, such
            // as the string "abc".
            val readerDocumentIndexInSpine: Int = readerDocumentIndexInSpineNode.asInt()

            val textAfterNode: JsonNode = node.get("textAfter") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textAfter'")
            val textAfter: String = textAfterNode.asText()

            val textBeforeNode: JsonNode = node.get("textBefore") ?: throw IOException("JsonParser: Property missing when parsing SearchResultItem: 'textBefore'")
            val textBefore: String = textBeforeNode.asText()

            return SearchResultItem(
                    locator,
                    matchingText,
                    readerDocumentIndexInSpine,
                    textAfter,
                    textBefore,
            )
        }
    }
}
