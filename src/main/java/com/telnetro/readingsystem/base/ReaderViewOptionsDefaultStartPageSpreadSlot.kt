/*
 * Names the spread slot a reader view may start on by default: left, right or auto. Each constant
 * carries its JSON string, which serialize writes and parse reads back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class ReaderViewOptionsDefaultStartPageSpreadSlot(
  public val `value`: String,
) {
  LEFT("LEFT"),
  RIGHT("RIGHT"),
  AUTO("AUTO");

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit {
    generator.writeString(value)
  }

  public companion object {
    private val valueMapper: Map<String, ReaderViewOptionsDefaultStartPageSpreadSlot> by lazy {
        ReaderViewOptionsDefaultStartPageSpreadSlot.values().associateBy(ReaderViewOptionsDefaultStartPageSpreadSlot::value)
        }

    /**
     * The lookup is exact and case-sensitive, so "LEFT" yields LEFT but "left" or "CENTER" misses
     * the map and throws an IOException that quotes the node instead of returning null.
     */
    @Throws(IOException::class)
    public fun parse(node: JsonNode): ReaderViewOptionsDefaultStartPageSpreadSlot =
        valueMapper[node.asText()] ?:
            throw IOException("JsonParser: Unexpected enum value for ReaderViewOptionsDefaultStartPageSpreadSlot: '${node}'")
  }
}
