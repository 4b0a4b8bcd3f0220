/*
 * Describes one content document: its URL, spine position, layout, media type and spread
 * placement. The class converts this data to and from JSON through Jackson. writeTo emits all nine
 * properties as fields in a fixed order and hands the three enum-typed ones to their own writeTo
 * methods. Parser.parse reads the same names back and passes those enums to their parsers. Output
 * from writeTo contains every property that parse requires, including a JSON null when there is no
 * media type.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ContentDocumentData(
    val contentUrl: String,
    val hasRemoteResources: Boolean,
    val inLinearContent: Boolean,
    val indexInSpine: Int,
    val layout: ContentDocumentLayout,
    val mediaType: String?,
    val pageSpreadSlot: PageSpreadSlot,
    val scripted: Boolean,
    val syntheticSpreadBehavior: SyntheticSpreadBehavior
) {
    /**
     * Writes only field name and value pairs, so the caller must already have opened a JSON object
     * and must close it afterwards; any IOException from the generator propagates.
     */
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("contentUrl")
        generator.writeString(this.contentUrl)
        generator.writeFieldName("hasRemoteResources")
        generator.writeBoolean(this.hasRemoteResources)
        generator.writeFieldName("inLinearContent")
        generator.writeBoolean(this.inLinearContent)
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(this.indexInSpine)
        generator.writeFieldName("layout")
        this.layout.writeTo(generator)
        // The field is emitted in both branches, as JSON null when there is no media type, because
        // parse rejects an object that lacks the property.
        if (mediaType != null) {
            generator.writeFieldName("mediaType")
            generator.writeString(this.mediaType)
        } else {
            generator.writeNullField("mediaType")
        }
        generator.writeFieldName("pageSpreadSlot")
        this.pageSpreadSlot.writeTo(generator)
        generator.writeFieldName("scripted")
        generator.writeBoolean(this.scripted)
        generator.writeFieldName("syntheticSpreadBehavior")
        this.syntheticSpreadBehavior.writeTo(generator)
    }

    /**
     * Each property is required: Jackson's get returns null for an absent name, and that case
     * raises an IOException that names the property.
     */
    companion object Parser {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentDocumentData {
            val contentUrl =
                node.get("contentUrl")?.asText()
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'contentUrl'")
            // Only presence is checked here; Jackson's asBoolean and asInt convert whatever node
            // they get instead of rejecting it, so for example the string "abc" for indexInSpine
            // parses as 0.
            val hasRemoteResources =
                node.get("hasRemoteResources")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'hasRemoteResources'")
            val inLinearContent =
                node.get("inLinearContent")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'inLinearContent'")
            val indexInSpine =
                node.get("indexInSpine")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'indexInSpine'")
            // Enum-typed properties go through their own parsers, which throw IOException for an
            // unknown string, so this missing-property message covers only absence.
            val layout =
                node.get("layout")?.let { ContentDocumentLayout.PARSER.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'layout'")
            // An explicit JSON null is allowed here; only a missing property is an error.
            val mediaType =
                (node.get("mediaType")
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'mediaType'"))
                    .let { if (it.isNull) null else it.asText() }
            val pageSpreadSlot =
                node.get("pageSpreadSlot")?.let { PageSpreadSlot.PARSER.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'pageSpreadSlot'")
            val scripted =
                node.get("scripted")?.asBoolean()
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'scripted'")
            val syntheticSpreadBehavior =
                node.get("syntheticSpreadBehavior")?.let { SyntheticSpreadBehavior.parse(it) }
                    ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'syntheticSpreadBehavior'")
            return ContentDocumentData(
                contentUrl,
                hasRemoteResources,
                inLinearContent,
                indexInSpine,
                layout,
                mediaType,
                pageSpreadSlot,
                scripted,
                syntheticSpreadBehavior
            )
        }
    }
}
