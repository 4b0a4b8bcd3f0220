/*
 * Defines a sealed family of TTS bridge messages, each of which converts to and from Jackson JSON.
 * Every variant fixes its type string through its constructor. Its serialize writes the base
 * output first and then its own fields. A companion parse rebuilds it from an ObjectNode and
 * throws IOException when a required property is absent. All variants carry a synthesizer id, some
 * add one scalar value, and AddUtterance nests a TtsUtteranceData object.
 */
package com.telnetro.nativebridge.message.tts

import serialization.JsonFieldWriter

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.TtsUtteranceData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Each nested variant passes a fixed type string, for example "ITtsPlayNotification", up to
 * NativeBridgeMessage; this class adds no state of its own.
 */
sealed class TtsIncomingNotification(
    type: String,
) : NativeBridgeMessage(type) {

    /**
     * Only delegates to the base serializer. Every variant calls this first, so the base output
     * comes before the variant's fields. None of these methods starts or ends the enclosing
     * object, and writeFieldName needs an object already open on the generator.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class AddUtterance(
        val ttsSynthesizerId: Int,
        val utteranceData: TtsUtteranceData,
    ) : TtsIncomingNotification("ITtsAddUtteranceNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Only the field name is written here; the helper below supplies the matching value,
            // so the two calls must stay next to each other.
            generator.writeFieldName("ttsSynthesizerId")
            // Writes the synthesizer id, then the name of the following field and opens its object
            JsonFieldWriter.writeIntAndStartObjectField(generator, this.ttsSynthesizerId, "utteranceData")
            // Fills the nested object that the helper just opened, so it has to run between that
            // open and the close on the next line.
            utteranceData.serialize(generator)
            // Closes only the nested utteranceData object. Without it, anything written after this
            // method would land inside the nested object instead of the message.
            generator.writeEndObject()
        }
        companion object {
            /**
             * Checks properties in order and stops at the first problem. For example,
             * {"ttsSynthesizerId":3} passes the id check and then fails because utteranceData is
             * missing.
             */
            fun parse(node: ObjectNode): AddUtterance {
                var ttsSynthesizerId: Int?
                var utteranceData: TtsUtteranceData?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                // node.get returns null only when the field is absent, and asInt never returns
                // null. So a present non-numeric value such as "x" becomes 0 and passes this
                // check.
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing AddUtterance: 'ttsSynthesizerId'")
                }

                val utteranceDataNode: JsonNode? = node.get("utteranceData")
                if (utteranceDataNode == null) {
                    throw IOException("JsonParser: Property missing when parsing AddUtterance: 'utteranceData'")
                }

                // TtsUtteranceData.parse takes an ObjectNode, so a present non-object value such
                // as "utteranceData": 5 is rejected here, with its text in the message.
                if (utteranceDataNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing TtsUtteranceData. Actual: $utteranceDataNode")
                }

                utteranceData = TtsUtteranceData.parse(utteranceDataNode)

                return AddUtterance(ttsSynthesizerId,utteranceData)
            }
        }
    }
    /**
     * Carries only a synthesizer id, written as a single numeric field. Destroy, Pause and Play
     * below have the same shape and differ only in class and type string.
     */
    class ClearAndPause(
        val ttsSynthesizerId: Int,
    ) : TtsIncomingNotification("ITtsClearAndPauseNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
        }
        companion object {
            /**
             * As in the other parsers, only an absent id throws. The value is not range-checked,
             * so ids of 0 or below are accepted.
             */
            fun parse(node: ObjectNode): ClearAndPause {
                var ttsSynthesizerId: Int?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing ClearAndPause: 'ttsSynthesizerId'")
                }

                return ClearAndPause(ttsSynthesizerId)
            }
        }
    }
    class Destroy(
        val ttsSynthesizerId: Int,
    ) : TtsIncomingNotification("ITtsDestroyNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
        }
        companion object {
            fun parse(node: ObjectNode): Destroy {
                var ttsSynthesizerId: Int?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing Destroy: 'ttsSynthesizerId'")
                }

                return Destroy(ttsSynthesizerId)
            }
        }
    }
    class Pause(
        val ttsSynthesizerId: Int,
    ) : TtsIncomingNotification("ITtsPauseNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
        }
        companion object {
            fun parse(node: ObjectNode): Pause {
                var ttsSynthesizerId: Int?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing Pause: 'ttsSynthesizerId'")
                }

                return Pause(ttsSynthesizerId)
            }
        }
    }
    class Play(
        val ttsSynthesizerId: Int,
    ) : TtsIncomingNotification("ITtsPlayNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
        }
        companion object {
            fun parse(node: ObjectNode): Play {
                var ttsSynthesizerId: Int?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing Play: 'ttsSynthesizerId'")
                }

                return Play(ttsSynthesizerId)
            }
        }
    }
    /**
     * Adds a muted flag after the id. Both fields are required when parsing and are always written
     * when serializing.
     */
    class SetMuted(
        val ttsSynthesizerId: Int,
        val muted: Boolean,
    ) : TtsIncomingNotification("ITtsSetMutedNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
            generator.writeFieldName("muted")
            generator.writeBoolean(this.muted)
        }
        companion object {
            fun parse(node: ObjectNode): SetMuted {
                var ttsSynthesizerId: Int?
                var muted: Boolean?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing SetMuted: 'ttsSynthesizerId'")
                }

                // asBoolean converts a present value of any JSON type instead of rejecting it, so
                // only a missing "muted" field reaches the throw.
                muted = node.get("muted")?.asBoolean()
                if (muted == null) {
                    throw IOException("JsonParser: Property missing when parsing SetMuted: 'muted'")
                }

                return SetMuted(ttsSynthesizerId, muted)
            }
        }
    }
    /**
     * Carries a rate as a Double next to the id, and both fields are required when parsing.
     */
    class SetPlaybackRate(
        val ttsSynthesizerId: Int,
        val playbackRate: Double,
    ) : TtsIncomingNotification("ITtsSetPlaybackRateNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
            generator.writeFieldName("playbackRate")
            // The double is written exactly as stored, with no clamping on either side, so a rate
            // of 0.0 or -1.5 round-trips unchanged.
            generator.writeNumber(this.playbackRate)
        }
        companion object {
            fun parse(node: ObjectNode): SetPlaybackRate {
                var ttsSynthesizerId: Int?
                var playbackRate: Double?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'ttsSynthesizerId'")
                }

                // asDouble converts a present value rather than failing on it, so only an absent
                // "playbackRate" throws; a non-numeric value ends up as a converted number.
                playbackRate = node.get("playbackRate")?.asDouble()
                if (playbackRate == null) {
                    throw IOException("JsonParser: Property missing when parsing SetPlaybackRate: 'playbackRate'")
                }

                return SetPlaybackRate(ttsSynthesizerId, playbackRate)
            }
        }
    }
    /**
     * Same layout as SetPlaybackRate, with the second field named "volume".
     */
    class SetVolume(
        val ttsSynthesizerId: Int,
        val volume: Double,
    ) : TtsIncomingNotification("ITtsSetVolumeNotification") {


        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(this.ttsSynthesizerId)
            generator.writeFieldName("volume")
            // Volume is not bounded here or in parse, so a parsed 2.0 or -0.5 is stored and
            // written back as given.
            generator.writeNumber(this.volume)
        }
        companion object {
            fun parse(node: ObjectNode): SetVolume {
                var ttsSynthesizerId: Int?
                var volume: Double?

                ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt()
                if (ttsSynthesizerId == null) {
                    throw IOException("JsonParser: Property missing when parsing SetVolume: 'ttsSynthesizerId'")
                }

                // Like the other numeric reads, only absence throws; a present value of another
                // JSON type is converted by asDouble.
                volume = node.get("volume")?.asDouble()
                if (volume == null) {
                    throw IOException("JsonParser: Property missing when parsing SetVolume: 'volume'")
                }

                return SetVolume(ttsSynthesizerId, volume)
            }
        }
    }
}
