/*
 * Lists the reasons a playback range can be removed, each with the string used in JSON. parse
 * turns a node's text into a constant and throws IOException for any other text, while serialize
 * writes value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class SyncMediaRangePlaybackRemoveReason(public val value: String) {
  SEEK(value = "SEEK"),

  RANGE_REPLACED(value = "RANGE_REPLACED"),

  READER_VIEW_SYNC(value = "READER_VIEW_SYNC"),

  APP_GENERATED(value = "APP_GENERATED"),

  END_REACHED(value = "END_REACHED");

  public companion object {
    private val valueMapper by lazy(SyncMediaRangePlaybackRemoveReasonValueMapper.instance)

    @Throws(IOException::class)
    public fun parse(node: JsonNode): SyncMediaRangePlaybackRemoveReason = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangePlaybackRemoveReason: '$node'")
  }

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit = generator.writeString(value)
}
