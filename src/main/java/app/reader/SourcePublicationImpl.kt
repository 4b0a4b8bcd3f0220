/*
 * Adapts a publication descriptor to the Publication interface, copying its layout, direction,
 * flow, orientation, spread and spine values once at construction. Metadata is picked by the
 * descriptor's concrete type: EPUB data gets EPUB metadata and PDF data gets PDF metadata.
 */
package app.reader

import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.PublicationMetadata
import app.contentdocument.PublicationDescriptor
import app.epub.json.EpubPublicationData
import app.pdf.PdfPublicationData

class SourcePublicationImpl(
    publicationData: PublicationDescriptor
) : Publication {
    override val defaultLayout = publicationData.defaultLayout
    override val metadata: PublicationMetadata = when (publicationData) {
        is EpubPublicationData -> EpubPublicationMetadata(publicationData.metadata)
        is PdfPublicationData -> PdfPublicationMetadata(publicationData.metadata)
        else -> {
            // Any other descriptor type makes the constructor fail, so no SourcePublicationImpl is
            // created for it.
            throw Exception("Unexpected publicationData type: $publicationData")
        }
    }
    override val pageProgressionDirection = publicationData.pageProgressionDirection
    override val preferredFlowMode = publicationData.preferredFlowMode
    override val preferredOrientation = publicationData.preferredOrientation
    override val preferredSyntheticSpreadBehavior = publicationData.preferredSyntheticSpreadBehavior
    /**
     * Copied by reference at construction; later changes to the descriptor's property are not
     * picked up.
     */
    override val spine = publicationData.spine
}
