/*
 * Holds one entry of a publication's navigation tree and converts it to and from JSON with
 * Jackson. Each item nests its children as items of the same type, and serialize and parse both
 * recurse through that list, so a whole tree is written or read starting from its top item.
 * serialize writes only the fields, and the caller supplies the enclosing object. parse takes that
 * object and requires every key to be present, even keys whose value may be null.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationItemData(
    val children: List<ReaderPublicationNavigationItemData>,
    val id: Int,
    val isTargetingReaderDocumentInSpine: Boolean,
    val locator: SimpleLocatorData?,
    val parentId: Int?,
    val textContent: String,
) {
    /**
     * Writes six fields into an object the caller opened. Each child gets its own object around
     * its recursive call, which matches the ObjectNode check in parse.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        for (item in this.children) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        generator.writeFieldName("isTargetingReaderDocumentInSpine")
        generator.writeBoolean(this.isTargetingReaderDocumentInSpine)
        // A null locator is written as an explicit JSON null rather than omitted, because parse
        // throws when the key is absent but accepts null.
        if (this.locator != null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("locator")
        }
        // parentId follows the same rule, so a null value comes back as null after a round trip
        // instead of a missing key that would fail parsing.
        if (this.parentId != null) {
            generator.writeFieldName("parentId")
            generator.writeNumber(this.parentId)
        } else {
            generator.writeNullField("parentId")
        }
        generator.writeFieldName("textContent")
        generator.writeString(this.textContent)
    }
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemData {
            val childrenNode = node.get("children")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'children'")
            // Children are parsed depth first by recursion. An empty array gives an empty list,
            // and any element that is not an object throws.
            val childrenNodeList = childrenNode.map {
                if (it !is com.fasterxml.jackson.databind.node.ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: ${it}")
                } else {
                    ReaderPublicationNavigationItemData.parse(it)
                }
            }
                val idNode = node.get("id")
                    ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'id'")
                val id = idNode.asInt()
                    val isTargetingReaderDocumentInSpineNode = node.get("isTargetingReaderDocumentInSpine")
                        ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'isTargetingReaderDocumentInSpine'")
                    val isTargetingReaderDocumentInSpine = isTargetingReaderDocumentInSpineNode.asBoolean()
                        val locatorNode = node.get("locator")
                            ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'locator'")
                        val locator =
                            if (locatorNode.isNull) {
                                null
                            } else {
                                    if (locatorNode !is com.fasterxml.jackson.databind.node.ObjectNode) {
                                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
                                    } else {
                                        SimpleLocatorData.parse(locatorNode)
                                    }
                            }
                        val parentIdNode = node.get("parentId")
                            ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'parentId'")
                        val parentId =
                            if (parentIdNode.isNull) {
                                null
                            } else {
                                 // asInt gives 0 for a non-numeric value; for example, "parentId":
                                 // "x" becomes 0 rather than an error.
                                 parentIdNode.asInt()
                            }
                    val textContentNode = node.get("textContent")
                        ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'textContent'")
                    // asText on a JSON null yields the string "null", and a number comes back as
                    // its text; for example, 5 becomes "5".
                    val textContent = textContentNode.asText()
            return ReaderPublicationNavigationItemData(childrenNodeList, id, isTargetingReaderDocumentInSpine, locator, parentId, textContent)
        }

    }
}
