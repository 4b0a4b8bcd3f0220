package pdf

import app.contentdocument.PublicationMetadataIndex
import app.contentdocument.PublicationMetadataItem
import app.contentdocument.PublicationMetadataType
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The metadata of a PDF publication: the metadata index with the PDF type and nothing more.
 * writeJson is the parent's.
 */
class PdfPublicationMetadataData(
    all: List<PublicationMetadataItem>,
    identifierIndexes: List<Int>,
    languageIndexes: List<Int>,
    titleIndexes: List<Int>,
) : PublicationMetadataIndex(
    all, identifierIndexes, languageIndexes, titleIndexes, PublicationMetadataType.PDF_PUBLICATION_METADATA
) {

    companion object Parser {

        /**
         * All four keys must be present, or IOException names the one that is missing. Each
         * element of all must be an object.
         */
        @Throws(IOException::class)
        fun fromJson(node: ObjectNode): PdfPublicationMetadataData {
            // A present 'all' that is not an array is still mapped over its children: an object
            // yields its field values and a scalar yields nothing, so neither fails here.
            val all = (node.get("all")
                ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: 'all'")).map { element ->
                if (element !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: " + element)
                }
                PublicationMetadataItem.parse(element)
            }
            // The index lists are read after 'all', so a missing 'all' is reported before any
            // missing index key.
            val identifierIndexes = indexes(node, "identifierIndexes")
            val languageIndexes = indexes(node, "languageIndexes")
            val titleIndexes = indexes(node, "titleIndexes")
            return PdfPublicationMetadataData(all, identifierIndexes, languageIndexes, titleIndexes)
        }

        private fun indexes(node: ObjectNode, name: String): List<Int> {
            val prop: JsonNode = node.get(name)
                ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationMetadataData: '$name'")
            // asInt never throws: numeric text is parsed, and any other non-numeric element
            // becomes 0, so a malformed index list parses without error.
            return prop.map { element -> element.asInt() }
        }
    }
}
