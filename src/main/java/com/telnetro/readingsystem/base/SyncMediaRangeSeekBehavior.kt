/*
 * Lists the seek behaviors for a playback range, each with the string used in JSON. parse maps a
 * node's text to a constant and throws IOException when it is unknown, while serialize writes
 * value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class SyncMediaRangeSeekBehavior(public val value: String) {
  ALWAYS_REMOVE_RANGE(value = "ALWAYS_REMOVE_RANGE"),

  REMOVE_IF_OUTSIDE_RANGE(value = "REMOVE_IF_OUTSIDE_RANGE"),

  CLAMP_TO_RANGE(value = "CLAMP_TO_RANGE");

  public companion object {
    private val valueMapper by lazy(SyncMediaRangeSeekBehaviorValueMapper.instance)

    @Throws(IOException::class)
    public fun parse(node: JsonNode): SyncMediaRangeSeekBehavior = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaRangeSeekBehavior: '$node'")
  }

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit = generator.writeString(value)
}
