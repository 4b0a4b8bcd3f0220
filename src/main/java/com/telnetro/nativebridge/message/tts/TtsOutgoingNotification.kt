/*
 * Encodes and decodes the progress events a native TTS synthesizer reports for one utterance: a
 * boundary reached, the end, an error and a pause. Every event carries ttsSynthesizerId and
 * utteranceId, written in that order after whatever super.serialize writes. OnUtteranceBoundary
 * adds character positions and OnUtteranceError adds a message. Each companion parse requires
 * every non-nullable field and throws IOException on the first one absent. It reads numbers with
 * asInt and text with asText.
 */
package com.telnetro.nativebridge.message.tts

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Events of a native TTS synthesizer, sent to the reading engine; ttsSynthesizerId names the
 * synthesizer the engine created.
 */
sealed class TtsOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * charLength is null when the synthesizer does not report one.
     */
    class OnUtteranceBoundary(
        val ttsSynthesizerId: Int,
        val utteranceId: Int,
        val charOffset: Int,
        val charLength: Int?,
    ) : TtsOutgoingNotification("ITtsOnUtteranceBoundaryNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
            generator.writeFieldName("charOffset")
            generator.writeNumber(charOffset)
            // charLength is always emitted, as a number or as an explicit null, so receivers see
            // the key in both cases.
            if (charLength != null) {
                generator.writeFieldName("charLength")
                generator.writeNumber(charLength)
            } else {
                generator.writeNullField("charLength")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceBoundary {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'ttsSynthesizerId'")
                // Properties are checked in declaration order, so a node lacking both
                // ttsSynthesizerId and charOffset reports ttsSynthesizerId.
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()
                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()
                val charOffsetNode = node["charOffset"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceBoundary: 'charOffset'")
                // charOffset is required: unlike charLength, a JSON null here counts as present,
                // and asInt turns it into 0.
                val charOffset = charOffsetNode.asInt()
                val charLengthNode = node["charLength"]
                // Absent and JSON null both map to null, so OnUtteranceBoundary(1, 2, 10, null)
                // round-trips to the same values.
                val charLength: Int? = if (charLengthNode == null || charLengthNode.isNull) {
                    null
                } else {
                    charLengthNode.asInt()
                }
                return OnUtteranceBoundary(ttsSynthesizerId, utteranceId, charOffset, charLength)
            }
        }
    }

    /**
     * Carries only the two ids, as does OnUtterancePaused; the two differ only in the type string.
     */
    class OnUtteranceEnd(
        val ttsSynthesizerId: Int,
        val utteranceId: Int,
    ) : TtsOutgoingNotification("ITtsOnUtteranceEndNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceEnd {
                // Each missing id throws with the class name in the message, so the error says
                // which event failed to parse.
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceEnd: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()
                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceEnd: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()
                return OnUtteranceEnd(ttsSynthesizerId, utteranceId)
            }
        }
    }

    class OnUtteranceError(
        val ttsSynthesizerId: Int,
        val utteranceId: Int,
        val errorMessage: String,
    ) : TtsOutgoingNotification("ITtsOnUtteranceErrorNotification") {
        /**
         * errorMessage goes last, after the two ids; writeString escapes it as JSON text.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtteranceError {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()
                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()
                val errorMessageNode = node["errorMessage"] ?: throw IOException("JsonParser: Property missing when parsing OnUtteranceError: 'errorMessage'")
                // asText does not check the type: a number 42 becomes "42" and a JSON null becomes
                // "null".
                val errorMessage = errorMessageNode.asText()
                return OnUtteranceError(ttsSynthesizerId, utteranceId, errorMessage)
            }
        }
    }

    /**
     * Same payload as OnUtteranceEnd; only the type string tells a pause from an end.
     */
    class OnUtterancePaused(
        val ttsSynthesizerId: Int,
        val utteranceId: Int,
    ) : TtsOutgoingNotification("ITtsOnUtterancePausedNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(ttsSynthesizerId)
            generator.writeFieldName("utteranceId")
            generator.writeNumber(utteranceId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): OnUtterancePaused {
                val ttsSynthesizerIdNode = node["ttsSynthesizerId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtterancePaused: 'ttsSynthesizerId'")
                val ttsSynthesizerId = ttsSynthesizerIdNode.asInt()
                val utteranceIdNode = node["utteranceId"] ?: throw IOException("JsonParser: Property missing when parsing OnUtterancePaused: 'utteranceId'")
                val utteranceId = utteranceIdNode.asInt()
                return OnUtterancePaused(ttsSynthesizerId, utteranceId)
            }
        }
    }
}
