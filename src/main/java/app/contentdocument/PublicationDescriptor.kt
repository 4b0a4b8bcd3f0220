/*
 * Writes a publication's reading preferences, spine and format as fields inside a JSON object the
 * caller has already opened, using Jackson's streaming generator. Each field name is written here,
 * and the value's own writer then emits only the value.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator

abstract class PublicationDescriptor(
    val defaultLayout: ContentDocumentLayout,
    private val hashSignature: String,
    val pageProgressionDirection: PageProgressionDirection,
    val preferredFlowMode: ContentDocumentFlowMode,
    val preferredOrientation: PublicationOrientation,
    val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    val spine: List<ContentDocumentData>,
    private val type: PublicationFormat,
) {

    /**
     * Opens and closes no object itself, so the caller must start and end one; because the method
     * is open, a subclass can append fields before the caller closes it.
     */
    open fun writeJson(jsonGen: JsonGenerator) {
        jsonGen.writeFieldName("defaultLayout")
        defaultLayout.writeTo(jsonGen)
        jsonGen.writeFieldName("hashSignature")
        jsonGen.writeString(hashSignature)
        jsonGen.writeFieldName("pageProgressionDirection")
        pageProgressionDirection.writeTo(jsonGen)
        jsonGen.writeFieldName("preferredFlowMode")
        preferredFlowMode.writeTo(jsonGen)
        jsonGen.writeFieldName("preferredOrientation")
        preferredOrientation.writeTo(jsonGen)
        jsonGen.writeFieldName("preferredSyntheticSpreadBehavior")
        preferredSyntheticSpreadBehavior.writeTo(jsonGen)
        jsonGen.writeFieldName("spine")
        jsonGen.writeStartArray()
        // Each spine entry gets its own braces here because ContentDocumentData.writeTo writes
        // only the inner fields; an empty spine yields [].
        for(item0 in spine) {
            jsonGen.writeStartObject()
            item0.writeTo(jsonGen)
            jsonGen.writeEndObject()
        }
        jsonGen.writeEndArray()
        jsonGen.writeFieldName("type")
        type.writeJson(jsonGen)
    }

    companion object {

    }
}
