/*
 * Round-trips NativeBridgeEnvelope through Jackson. write wraps serialize's fields in one JSON
 * object, and read hands that object to NativeBridgeEnvelope.parse. The first test checks that a
 * request, a notification and an error response without channel keep their id, type, channel and
 * data class. It also checks that they rewrite to identical JSON. The second test checks that
 * parse throws IOException for a missing id and for unknown enum values.
 */
package com.telnetro.nativebridge.message

import serialization.JsonSupport
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.io.StringWriter

class NativeBridgeEnvelopeTest {

    /**
     * serialize writes only the fields, so the enclosing object's start and end are written here
     * around it.
     */
    private fun write(envelope: NativeBridgeEnvelope): String = StringWriter().also { out ->
        JsonSupport.factory.createGenerator(out).use { g ->
            g.writeStartObject(); envelope.serialize(g); g.writeEndObject()
        }
    }.toString()

    /**
     * readTree's result is cast to ObjectNode, so json must hold an object. parse may return null,
     * which the tests meet with !!.
     */
    private fun read(json: String): NativeBridgeEnvelope? =
        NativeBridgeEnvelope.parse(JsonSupport.mapper.readTree(json) as ObjectNode)

    @Test
    fun serializedEnvelopesParseBackEqual() {
        val envelopes = listOf(
            NativeBridgeEnvelope(7, NativeEnvelopeType.REQUEST, RandomAccessDataSourceIncomingRequest.Fetch(3, 10, 20), NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE),
            NativeBridgeEnvelope(8, NativeEnvelopeType.NOTIFICATION, ConsoleNotification(ConsoleNotificationLogType.values().first(), "hello"), NativeBridgeChannelId.CONSOLE),
            NativeBridgeEnvelope(7, NativeEnvelopeType.RESPONSE_ERROR, NativeBridgeErrorResponse("Error", "no such source"), null),
        )
        for (envelope in envelopes) {
            val json = write(envelope)
            val back = read(json)!!
            assertEquals(envelope.id, back.id)
            assertEquals(envelope.type, back.type)
            assertEquals(envelope.channel, back.channel)
            assertEquals(envelope.data::class, back.data::class)
            // Writing the parsed envelope again must give the same string, which also fixes the
            // order in which the fields are written.
            assertEquals(json, write(back))
        }
        // Fetch(3, 10, 20) must come back as sourceId 3, start 10 and end 20. sourceId is widened
        // with toLong so that all three compare as Long.
        val fetch = read(write(envelopes[0]))!!.data as RandomAccessDataSourceIncomingRequest.Fetch
        assertEquals(listOf(3L, 10L, 20L), listOf(fetch.sourceId.toLong(), fetch.start, fetch.end))
    }

    @Test
    fun parseRefusesAMissingPropertyAndAnUnknownEnumValue() {
        val missingId = """{"type":"NOTIFICATION","channel":"CONSOLE","data":{"type":"IConsoleNotification","logType":"${ConsoleNotificationLogType.values().first().value}","message":"m"}}"""
        // The message must name the missing property as 'id' in quotes.
        assertTrue(assertThrows(IOException::class.java) { read(missingId) }.message!!.contains("'id'"))
        // SHOUT is not a NativeEnvelopeType, and LOUD below is not a ConsoleNotificationLogType.
        // Each must throw IOException rather than parse to null.
        val unknownType = """{"id":1,"type":"SHOUT","data":{"type":"IConsoleNotification"}}"""
        assertThrows(IOException::class.java) { read(unknownType) }
        val unknownLogType = """{"id":1,"type":"NOTIFICATION","channel":"CONSOLE","data":{"type":"IConsoleNotification","logType":"LOUD","message":"m"}}"""
        assertThrows(IOException::class.java) { read(unknownLogType) }
    }
}
