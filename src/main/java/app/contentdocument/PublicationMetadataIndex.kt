/*
 * Writes a list of metadata items and three lists of integer positions into an already open JSON
 * object, in a fixed field order that ends with the type tag.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator

abstract class PublicationMetadataIndex(
    val all: List<PublicationMetadataItem>,
    val identifierIndexes: List<Number>,
    val languageIndexes: List<Number>,
    val titleIndexes: List<Number>,
    private val type: PublicationMetadataType,
) {

    open fun writeJson(jsonGen: JsonGenerator) {
        jsonGen.writeFieldName("all")
        jsonGen.writeStartArray()
        for(item0 in all) {
            jsonGen.writeStartObject()
            // Each item is wrapped in braces here because PublicationMetadataItem.writeJson writes
            // only the inner fields.
            item0.writeJson(jsonGen)
            jsonGen.writeEndObject()
        }
        jsonGen.writeEndArray()
        jsonGen.writeFieldName("identifierIndexes")
        jsonGen.writeStartArray()
        for(item0 in identifierIndexes) {
            // Values pass through toInt, so a Double 2.7 is written as 2; the same conversion
            // repeats for languageIndexes and titleIndexes.
            jsonGen.writeNumber(item0.toInt())
        }
        jsonGen.writeEndArray()
        jsonGen.writeFieldName("languageIndexes")
        jsonGen.writeStartArray()
        for(item0 in languageIndexes) {
            jsonGen.writeNumber(item0.toInt())
        }
        jsonGen.writeEndArray()
        jsonGen.writeFieldName("titleIndexes")
        jsonGen.writeStartArray()
        for(item0 in titleIndexes) {
            jsonGen.writeNumber(item0.toInt())
        }
        jsonGen.writeEndArray()
        jsonGen.writeFieldName("type")
        type.writeJson(jsonGen)
    }

    companion object {

    }
}
