/*
 * Converts one metadata entry between its data class form and a Jackson object, in both
 * directions. writeJson always writes all four fields and writes a null contentScheme as an
 * explicit JSON null. parse demands all four keys, so a null written here is accepted when read
 * back. Entries nest through refinedBy, and both methods recurse into it to any depth.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

import app.localization.LocalizableString

data class PublicationMetadataItem(
    val content: LocalizableString,
    val contentScheme: RdfaProperty?,
    val property: RdfaProperty,
    val refinedBy: List<PublicationMetadataItem>,
) {

    /**
     * Writes inner fields only, so callers supply the surrounding braces; nested values get their
     * braces here.
     */
    fun writeJson(jsonGen: JsonGenerator) {
        jsonGen.writeFieldName("content")
        jsonGen.writeStartObject()
        content.writeJson(jsonGen)
        jsonGen.writeEndObject()
        if(contentScheme != null) {
          jsonGen.writeFieldName("contentScheme")
          jsonGen.writeStartObject()
          contentScheme.writeJson(jsonGen)
          jsonGen.writeEndObject()
        } else {
            // Null is written as an explicit field rather than omitted, because parse rejects an
            // object with no contentScheme key.
            jsonGen.writeNullField("contentScheme")
        }
        jsonGen.writeFieldName("property")
        jsonGen.writeStartObject()
        property.writeJson(jsonGen)
        jsonGen.writeEndObject()
        jsonGen.writeFieldName("refinedBy")
        jsonGen.writeStartArray()
        for(item0 in refinedBy) {
            jsonGen.writeStartObject()
            item0.writeJson(jsonGen)
            jsonGen.writeEndObject()
        }
        jsonGen.writeEndArray()
    }

    companion object {
        /**
         * Reads fields in declaration order and throws IOException at the first missing key or
         * wrong node kind, so no partial item is ever returned.
         */
        fun parse(jsonNodes: ObjectNode): PublicationMetadataItem {

            val content: LocalizableString
            run {
                val contentNodes0 = jsonNodes.get("content") ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'content'")
                if (contentNodes0 !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: " + contentNodes0)
                content = LocalizableString.parse(contentNodes0)
            }

            val contentScheme: RdfaProperty?
            run {
                // The key must exist even when its value is null: {"contentScheme": null} gives
                // null, while a missing key throws.
                val nodes0 = jsonNodes.get("contentScheme") ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'contentScheme'")
                if(nodes0.isNull) contentScheme = null
                else {
                    if (nodes0 !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: " + nodes0)
                    contentScheme = RdfaProperty.parse(nodes0)
                }
            }

            val property: RdfaProperty
            run {
                val propertyNodes0 = jsonNodes.get("property") ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'property'")
                if (propertyNodes0 !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: " + propertyNodes0)
                property = RdfaProperty.parse(propertyNodes0)
            }

            val refinedBy: List<PublicationMetadataItem>
            run {
                val arrayNodes0 = jsonNodes.get("refinedBy") ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'refinedBy'")
                // Initial capacity: the collection size if known, else 10
                val items0 = ArrayList<PublicationMetadataItem>(if (arrayNodes0 is Collection<*>) arrayNodes0.size else 10)
                // The node is not checked to be an array; a scalar node iterates as empty, which
                // yields an empty refinedBy.
                for(arrayMemberNodes0 in arrayNodes0) {
                    if (arrayMemberNodes0 !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: " + arrayMemberNodes0)
                      // Each refining item is parsed by the same rules, so a missing key at any
                      // depth fails the whole parse.
                      items0.add(parse(arrayMemberNodes0))
                }
                refinedBy = items0
            }

            return PublicationMetadataItem(
                content = content,
                contentScheme = contentScheme,
                property = property,
                refinedBy = refinedBy,
            )
        }
    }
}
