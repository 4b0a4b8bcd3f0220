/*
 * Lists where a sync media position lies relative to the visible range, each with the string used
 * in JSON. parse turns a node's text into a constant or throws IOException, while serialize writes
 * value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class SyncMediaPositionRelativeToVisibleRange(public val value: String) {
  VISIBLE(value = "VISIBLE"),

  NEXT(value = "NEXT"),

  PREVIOUS(value = "PREVIOUS"),

  AFTER_NEXT(value = "AFTER_NEXT"),

  BEFORE_PREVIOUS(value = "BEFORE_PREVIOUS"),

  NO_MATCHING_DOCUMENT(value = "NO_MATCHING_DOCUMENT");

  public companion object {
    private val valueMapper by lazy(SyncMediaPositionRelativeToVisibleRangeValueMapper.instance)

    @Throws(IOException::class)
    public fun parse(node: JsonNode): SyncMediaPositionRelativeToVisibleRange = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaPositionRelativeToVisibleRange: '$node'")
  }

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit = generator.writeString(value)
}
