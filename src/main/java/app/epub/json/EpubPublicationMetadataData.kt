/*
 * Holds EPUB publication metadata: a list of items, three integer lists for identifiers, languages
 * and titles, and an optional unique identifier. writeJson writes the base index fields through
 * super and then uniqueIdentifier as a nested object or JSON null, leaving the enclosing object to
 * the caller. fromJson reads the same names back and rejects any missing key.
 */
package app.epub.json

import app.contentdocument.PublicationMetadataIndex
import app.contentdocument.PublicationMetadataItem
import app.contentdocument.PublicationMetadataType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The metadata type is always PublicationMetadataType.EPUB_PUBLICATION_METADATA; the other values
 * go to PublicationMetadataIndex unchanged.
 */
public class EpubPublicationMetadataData public constructor(
    all: List<PublicationMetadataItem>,
    identifierIndexes: List<Int>,
    languageIndexes: List<Int>,
    titleIndexes: List<Int>,
    uniqueIdentifier: PublicationMetadataItem?
) : PublicationMetadataIndex(
    all, identifierIndexes, languageIndexes, titleIndexes, PublicationMetadataType.EPUB_PUBLICATION_METADATA
) {

    /**
     * Optional; null is written as JSON null so that fromJson finds the key.
     */
    public val uniqueIdentifier: PublicationMetadataItem?

    init {
        this.uniqueIdentifier = uniqueIdentifier
    }

    @Throws(IOException::class)
    public override fun writeJson(generator: JsonGenerator) {
        super.writeJson(generator)
        // The item gets its own start and end object because PublicationMetadataItem.writeJson is
        // called inside them.
        if (null != this.uniqueIdentifier) {
            generator.writeFieldName("uniqueIdentifier")
            generator.writeStartObject()
            this.uniqueIdentifier.writeJson(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("uniqueIdentifier")
        }
    }

    /**
     * Named Parser, but called as EpubPublicationMetadataData.fromJson(node).
     */
    public companion object Parser {

        @Throws(IOException::class)
        public fun fromJson(node: ObjectNode): EpubPublicationMetadataData {
            var all: List<PublicationMetadataItem?>
            var prop: JsonNode = node.get("all")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'all'")
            // Each array element must be an object; the first non-object throws IOException and
            // nothing is returned.
            all = prop.map { element ->
                if (element !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: " + element)
                }
                PublicationMetadataItem.parse(element)
            }
            var identifierIndexes: List<Int?>
            prop = node.get("identifierIndexes")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'identifierIndexes'")
            // asInt never throws, so in ["2", "x", 3.9] the text "2" parses to 2, "x" gives the
            // default 0 and 3.9 truncates to 3.
            identifierIndexes = prop.map { element ->
                element.asInt()
            }
            var languageIndexes: List<Int?>
            prop = node.get("languageIndexes")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'languageIndexes'")
            languageIndexes = prop.map { element ->
                element.asInt()
            }
            var titleIndexes: List<Int?>
            prop = node.get("titleIndexes")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'titleIndexes'")
            titleIndexes = prop.map { element ->
                element.asInt()
            }
            var uniqueIdentifier: PublicationMetadataItem?
            prop = node.get("uniqueIdentifier")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationMetadataData: 'uniqueIdentifier'")
            // A present JSON null is accepted as no unique identifier, while an absent key has
            // already thrown.
            if (prop.isNull()) {
                uniqueIdentifier = null
            } else {
                // Any non-null value must be an object, so a string identifier is rejected.
                if (prop !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: " + prop)
                }
                uniqueIdentifier = PublicationMetadataItem.parse(prop)
            }
            return EpubPublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes, uniqueIdentifier)
        }

    }

}
