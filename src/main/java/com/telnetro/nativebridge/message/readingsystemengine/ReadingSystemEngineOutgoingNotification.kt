/*
 * Models four one-way notifications from the native side to the reading system engine: configuring
 * it, creating and destroying a sync media player, and unloading a publication. Each subclass's
 * serialize calls the base chain first so that type leads, then writes its own fields. It opens
 * and closes an object around any nested options type whose serialize writes fields only. Each
 * companion parse reads the same fields by name, throws IOException for an absent property or for
 * a nested value that is not an object, and coerces numbers and booleans with Jackson's
 * as-methods. None of these parsers reads the type field.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import java.io.IOException

/**
 * Notifications sent to the reading system engine; none of them is answered.
 */
sealed class ReadingSystemEngineOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds no fields; it only passes the type written by NativeBridgeMessage down to the
     * subclasses.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Configures the engine with the licence options; the engine checks the licence itself and
     * reports the outcome with a licence event.
     */
    class Configuration(
        val options: ReadingSystemEngineLicenseOptions,
        val detectNativeCapabilities: Boolean,
        val webClientOptions: WebClientOptions,
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineConfigurationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            // options and webClientOptions are each wrapped in an object here. Without
            // writeStartObject, a field name would follow straight after a field name, which the
            // generator rejects.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("detectNativeCapabilities")
            generator.writeBoolean(detectNativeCapabilities)
            generator.writeFieldName("webClientOptions")
            generator.writeStartObject()
            webClientOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Configuration {
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'options'")
                // Presence alone is not enough: a string or a JSON null under options fails this
                // check and throws before any licence field is read.
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReadingSystemEngineLicenseOptions. Actual: $optionsNode")
                }
                val options = ReadingSystemEngineLicenseOptions.parse(optionsNode)
                val detectNativeCapabilitiesNode = node["detectNativeCapabilities"] ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'detectNativeCapabilities'")
                // asBoolean coerces instead of checking the type; for example, the text "true"
                // also yields true.
                val detectNativeCapabilities = detectNativeCapabilitiesNode.asBoolean()
                val webClientOptionsNode = node["webClientOptions"] ?: throw IOException("JsonParser: Property missing when parsing Configuration: 'webClientOptions'")
                if (webClientOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing WebClientOptions. Actual: $webClientOptionsNode")
                }
                val webClientOptions = WebClientOptions.parse(webClientOptionsNode)
                // Fields are read in the order options, detectNativeCapabilities,
                // webClientOptions, so the first absent or malformed one decides which IOException
                // is thrown.
                return Configuration(options, detectNativeCapabilities, webClientOptions)
            }
        }
    }

    /**
     * Sends player options with a playerId and a timelineId; both ids are plain Ints, written and
     * read without any check.
     */
    class CreateSyncMediaPlayer(
        val playerOptions: SyncMediaPlayerInitOptions,
        val playerId: Int,
        val timelineId: Int,
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineCreateSyncMediaPlayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("playerOptions")
            // playerOptions go in a nested object opened here, and
            // SyncMediaPlayerInitOptions.serialize is called to fill it.
            generator.writeStartObject()
            playerOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("playerId")
            generator.writeNumber(playerId)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateSyncMediaPlayer {
                val playerOptionsNode = node["playerOptions"] ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'playerOptions'")
                // As with Configuration, a playerOptions value that is not an object throws
                // IOException, and the message names the actual node.
                if (playerOptionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaPlayerInitOptions. Actual: $playerOptionsNode")
                }
                val playerOptions = SyncMediaPlayerInitOptions.parse(playerOptionsNode)
                val playerIdNode = node["playerId"] ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'playerId'")
                val playerId = playerIdNode.asInt()
                val timelineIdNode = node["timelineId"] ?: throw IOException("JsonParser: Property missing when parsing CreateSyncMediaPlayer: 'timelineId'")
                // A missing playerId or timelineId throws, but a present non-numeric one becomes 0
                // through asInt.
                val timelineId = timelineIdNode.asInt()
                return CreateSyncMediaPlayer(playerOptions, playerId, timelineId)
            }
        }
    }

    /**
     * Carries only mediaPlayerId, serialized as a single number field after type.
     */
    class DestroySyncMediaPlayer(
        val mediaPlayerId: Int,
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineDestroySyncMediaPlayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mediaPlayerId")
            generator.writeNumber(mediaPlayerId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroySyncMediaPlayer {
                val mediaPlayerIdNode = node["mediaPlayerId"] ?: throw IOException("JsonParser: Property missing when parsing DestroySyncMediaPlayer: 'mediaPlayerId'")
                // asInt reads the id, so a value such as "12" given as text is parsed to 12.
                val mediaPlayerId = mediaPlayerIdNode.asInt()
                return DestroySyncMediaPlayer(mediaPlayerId)
            }
        }
    }

    /**
     * Carries only readerPublicationId; parse throws IOException when it is absent and otherwise
     * coerces it with asInt.
     */
    class UnloadPublication(
        val readerPublicationId: Int,
    ) : ReadingSystemEngineOutgoingNotification("IReadingSystemEngineUnloadPublicationNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublicationId")
            generator.writeNumber(readerPublicationId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): UnloadPublication {
                val readerPublicationIdNode = node["readerPublicationId"] ?: throw IOException("JsonParser: Property missing when parsing UnloadPublication: 'readerPublicationId'")
                val readerPublicationId = readerPublicationIdNode.asInt()
                return UnloadPublication(readerPublicationId)
            }
        }
    }
}
