package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import tts.TtsText
import java.io.IOException

/**
 * An utterance that the engine asks a TtsSynthesizer to speak: its id, its text, and the
 * character offset in that text where speaking starts.
 */
data class TtsUtteranceData(
    val charOffset: Int,
    val id: Int,
    val text: TtsText,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("charOffset")
        generator.writeNumber(charOffset)
        generator.writeFieldName("id")
        generator.writeNumber(id)
        generator.writeFieldName("text")
        // The text is wrapped in its own object because parse accepts "text" only when it is an
        // ObjectNode.
        generator.writeStartObject()
        text.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TtsUtteranceData {
            // A JSON null or a non-number is still present, so asInt gives 0 here rather than the
            // missing-property error.
            val charOffset = node.get("charOffset")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'charOffset'")
            val id = node.get("id")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'id'")
            val text = node.get("text")?.run {
                // A JSON null "text" fails here as a non-object, not as a missing property.
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing TtsText. Actual: $this")
                TtsText.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'text'")
            return TtsUtteranceData(charOffset = charOffset, id = id, text = text)
        }
    }
}
