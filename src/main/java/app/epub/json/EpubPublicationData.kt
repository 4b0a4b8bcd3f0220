/*
 * Converts an EPUB publication descriptor to and from Jackson JSON. writeJson emits only
 * field/value pairs: first the base descriptor's fields through super, then coverImageUrl and a
 * nested metadata object, so the caller must already have opened the enclosing object. Parse reads
 * each required property by name, so field order in the input does not matter. It throws
 * IOException at the first missing property, hands each value to that component's own parser, and
 * builds the instance with the format fixed to EPUB.
 */
package app.epub.json

import app.contentdocument.ContentDocumentData
import app.contentdocument.ContentDocumentFlowMode
import app.contentdocument.ContentDocumentLayout
import app.contentdocument.PageProgressionDirection
import app.contentdocument.PublicationDescriptor
import app.contentdocument.PublicationFormat
import app.contentdocument.PublicationOrientation
import app.contentdocument.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Only the EPUB-specific values are kept here; every other argument is forwarded to
 * PublicationDescriptor, with the format always PublicationFormat.EPUB rather than taken from the
 * caller.
 */
public class EpubPublicationData public constructor(
    defaultLayout: ContentDocumentLayout,
    hashSignature: String,
    pageProgressionDirection: PageProgressionDirection,
    preferredFlowMode: ContentDocumentFlowMode,
    preferredOrientation: PublicationOrientation,
    preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    spine: List<ContentDocumentData>,
    coverImageUrl: String?,
    metadata: EpubPublicationMetadataData
) : PublicationDescriptor(
        defaultLayout, hashSignature, pageProgressionDirection, preferredFlowMode, preferredOrientation,
        preferredSyntheticSpreadBehavior, spine, PublicationFormat.EPUB
) {

    /**
     * Null means no cover; it is written as JSON null and parsed back to null, so the value
     * round-trips.
     */
    public val coverImageUrl: String?

    public val metadata: EpubPublicationMetadataData

    /**
     * Both fields are assigned once here and never reassigned.
     */
    init {
        this.coverImageUrl = coverImageUrl
        this.metadata = metadata
    }

    @Throws(IOException::class)
    public override fun writeJson(generator: JsonGenerator) {
        // The base fields come first, then the EPUB fields appended after them in the same object.
        super.writeJson(generator)
        // The field is always written, as JSON null when absent, because parse treats a missing
        // "coverImageUrl" as an error even though null is allowed.
        if (null != this.coverImageUrl) {
            generator.writeFieldName("coverImageUrl")
            generator.writeString(this.coverImageUrl)
        } else {
            generator.writeNullField("coverImageUrl")
        }
        // Metadata gets its own start and end object because its writeJson writes only fields;
        // fromJson on the way back requires an ObjectNode.
        generator.writeFieldName("metadata")
        generator.writeStartObject()
        this.metadata.writeJson(generator)
        generator.writeEndObject()
    }

    /**
     * Named Parser, but called as EpubPublicationData.parse(node).
     */
    public companion object Parser {

        @Throws(IOException::class)
        public fun parse(node: ObjectNode): EpubPublicationData {
            var defaultLayout: ContentDocumentLayout
            // get returns null only when the key is absent, which the elvis turns into an error; a
            // present JSON null arrives as a node and reaches ContentDocumentLayout.parse.
            var prop: JsonNode = node.get("defaultLayout")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'defaultLayout'")
            defaultLayout = ContentDocumentLayout.parse(prop)
            var hashSignature: String
            prop = node.get("hashSignature")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'hashSignature'")
            // asText does no type check and coerces scalars, so a number 42 becomes "42".
            hashSignature = prop.asText()
            var pageProgressionDirection: PageProgressionDirection
            prop = node.get("pageProgressionDirection")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'pageProgressionDirection'")
            pageProgressionDirection = PageProgressionDirection.parse(prop)
            var preferredFlowMode: ContentDocumentFlowMode
            prop = node.get("preferredFlowMode")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'preferredFlowMode'")
            preferredFlowMode = ContentDocumentFlowMode.parse(prop)
            var preferredOrientation: PublicationOrientation
            prop = node.get("preferredOrientation")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'preferredOrientation'")
            preferredOrientation = PublicationOrientation.parse(prop)
            var preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior
            prop = node.get("preferredSyntheticSpreadBehavior")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'preferredSyntheticSpreadBehavior'")
            preferredSyntheticSpreadBehavior = SyntheticSpreadBehavior.parse(prop)
            var spine: List<ContentDocumentData?>
            prop = node.get("spine")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'spine'")
            // map walks the node's children: an array gives one entry per element, [] gives an
            // empty list, and any element that is not an object throws.
            spine = prop.map { element ->
                if (element !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: " + element)
                }
                ContentDocumentData.parse(element)
            }
            var coverImageUrl: String?
            prop = node.get("coverImageUrl")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'coverImageUrl'")
            // isNull is true only for an explicit JSON null; a missing key has already thrown
            // above.
            if (prop.isNull()) {
                coverImageUrl = null
            } else {
                coverImageUrl = prop.asText()
            }
            var metadata: EpubPublicationMetadataData
            prop = node.get("metadata")
                ?: throw IOException("JsonParser: Property missing when parsing EpubPublicationData: 'metadata'")
            // Unlike coverImageUrl, a null metadata is rejected here because NullNode is not an
            // ObjectNode.
            if (prop !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing EpubPublicationMetadataData. Actual: " + prop)
            }
            metadata = EpubPublicationMetadataData.fromJson(prop)
            // Argument order matches the constructor's parameter order.
            return EpubPublicationData(
                    defaultLayout, hashSignature, pageProgressionDirection, preferredFlowMode, preferredOrientation,
                    preferredSyntheticSpreadBehavior, spine, coverImageUrl, metadata
            )
        }

    }

}
