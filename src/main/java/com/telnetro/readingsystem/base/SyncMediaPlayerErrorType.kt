/*
 * Lists the error kinds a sync media player can report, each with the string it takes in JSON.
 * parse looks up a node's text and throws IOException when nothing matches, while serialize writes
 * value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class SyncMediaPlayerErrorType(public val value: String) {
  MEDIA_NOT_SUPPORTED(value = "MEDIA_NOT_SUPPORTED"),

  PLAYBACK_NOT_ALLOWED(value = "PLAYBACK_NOT_ALLOWED"),

  MEDIA_LOAD_ERROR(value = "MEDIA_LOAD_ERROR"),

  UNKNOWN_ERROR(value = "UNKNOWN_ERROR");

  public companion object {
    private val valueMapper by lazy(SyncMediaPlayerErrorTypeValueMapper.instance)

    @Throws(IOException::class)
    public fun parse(node: JsonNode): SyncMediaPlayerErrorType = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaPlayerErrorType: '$node'")
  }

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit = generator.writeString(value)
}
