/*
 * Lists the synchronized media formats, each with the string used for it in JSON. parse maps a
 * node's text to a constant and throws IOException for unknown text, while serialize writes that
 * same string back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class SyncMediaFormat(public val value: String) {
  CONTENT_BLOCK_TTS(value = "CONTENT_BLOCK_TTS"),

  EPUB_MEDIA_OVERLAY(value = "EPUB_MEDIA_OVERLAY"),

  WP_AUDIOBOOK(value = "WP_AUDIOBOOK");

  public companion object {
    private val valueMapper by lazy(SyncMediaFormatValueMapper.instance)

    @Throws(IOException::class)
    public fun parse(node: JsonNode): SyncMediaFormat = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaFormat: '$node'")
  }

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit = generator.writeString(value)
}
