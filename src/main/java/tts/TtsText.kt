package tts

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A text to speak: the text, its language as a BCP 47 tag (null: the device's default), and the
 * attributes the engine attached to it, handed on unchanged.
 */
data class TtsText(
    val attributes: Map<String, String>,
    val language: String?,
    val text: String,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object. A null language
     * is written as an explicit JSON null.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("attributes")
        generator.writeStartObject()
        for ((name, value) in attributes) {
            generator.writeStringField(name, value)
        }
        generator.writeEndObject()
        if (language != null) {
            generator.writeStringField("language", language)
        } else {
            generator.writeNullField("language")
        }
        generator.writeStringField("text", text)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsText {
            val attributesNode = node.get("attributes")
                ?: throw IOException("JsonParser: Property missing when parsing TtsText: 'attributes'")
            // A JSON null here is a NullNode, not a missing property, so it is rejected as a
            // non-object.
            if (attributesNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing TtsText attributes. Actual: $attributesNode")
            // Insertion order is kept, so serialize writes the attributes back in the order they
            // were read.
            val attributes = LinkedHashMap<String, String>()
            for ((name, value) in attributesNode.properties()) {
                attributes[name] = value.asText()
            }
            // Optional: absent or null gives the default language.
            val language = node.get("language")?.let { if (it.isNull) null else it.asText() }
            // A JSON null text is not rejected: asText on a NullNode gives the four-letter string
            // null.
            val text = node.get("text")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing TtsText: 'text'")
            return TtsText(attributes = attributes, language = language, text = text)
        }
    }
}
