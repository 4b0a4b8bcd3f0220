/*
 * Describes a PDF publication and converts it to and from a Jackson JSON tree. The constructor
 * passes the common fields to PublicationDescriptor with the format fixed to PDF, so the format is
 * never read from JSON. writeJson adds the metadata after the base fields. parse checks each field
 * it needs, builds the spine from ContentDocumentData objects and the metadata through
 * PdfPublicationMetadataData.fromJson. It fails with IOException on anything missing or of the
 * wrong shape.
 */
package app.pdf

import app.contentdocument.ContentDocumentData
import app.contentdocument.ContentDocumentFlowMode
import app.contentdocument.ContentDocumentLayout
import app.contentdocument.PageProgressionDirection
import app.contentdocument.PublicationDescriptor
import app.contentdocument.PublicationFormat
import app.contentdocument.PublicationOrientation
import app.contentdocument.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import pdf.PdfPublicationMetadataData
import java.io.IOException

/**
 * The publication descriptor of a PDF: the common descriptor fields and the PDF metadata.
 */
class PdfPublicationData(
    defaultLayout: ContentDocumentLayout,
    hashSignature: String,
    pageProgressionDirection: PageProgressionDirection,
    preferredFlowMode: ContentDocumentFlowMode,
    preferredOrientation: PublicationOrientation,
    preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    spine: List<ContentDocumentData>,
    val metadata: PdfPublicationMetadataData,
) : PublicationDescriptor(
    defaultLayout, hashSignature, pageProgressionDirection, preferredFlowMode, preferredOrientation,
    preferredSyntheticSpreadBehavior, spine, PublicationFormat.PDF
) {

    /**
     * Writes the descriptor's fields, then the metadata as an object.
     */
    override fun writeJson(jsonGen: JsonGenerator) {
        super.writeJson(jsonGen)
        jsonGen.writeFieldName("metadata")
        // metadata.writeJson is called between this start and end, so the metadata lands in its
        // own nested object under "metadata".
        jsonGen.writeStartObject()
        metadata.writeJson(jsonGen)
        jsonGen.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PdfPublicationData {
            // ObjectNode.get returns null only for an absent field. A field present as JSON null
            // is a NullNode and passes this check.
            fun required(name: String) = node.get(name)
                ?: throw IOException("JsonParser: Property missing when parsing PdfPublicationData: '$name'")

            // Mapping iterates the node's children, which are an array's elements or an object's
            // values. A plain value has no children and gives an empty spine.
            val spine = required("spine").map { element ->
                if (element !is ObjectNode) {
                    // A single element that is not an object fails the whole parse.
                    throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: " + element)
                }
                ContentDocumentData.parse(element)
            }
            val metadata = required("metadata")
            if (metadata !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing PdfPublicationMetadataData. Actual: " + metadata)
            }
            // The arguments are positional and must stay in the constructor's parameter order.
            return PdfPublicationData(
                ContentDocumentLayout.parse(required("defaultLayout")),
                required("hashSignature").asText(),
                PageProgressionDirection.parse(required("pageProgressionDirection")),
                ContentDocumentFlowMode.parse(required("preferredFlowMode")),
                PublicationOrientation.parse(required("preferredOrientation")),
                SyntheticSpreadBehavior.parse(required("preferredSyntheticSpreadBehavior")),
                spine,
                PdfPublicationMetadataData.fromJson(metadata),
            )
        }
    }
}
