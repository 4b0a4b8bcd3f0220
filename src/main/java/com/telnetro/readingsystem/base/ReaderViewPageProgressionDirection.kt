/*
 * Gives the page progression direction of a reader view as left-to-right or right-to-left. Each
 * constant carries its JSON string, which serialize writes and parse reads back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class ReaderViewPageProgressionDirection(
  public val `value`: String,
) {
  LTR("LTR"),
  RTL("RTL");

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit {
    generator.writeString(value)
  }

  public companion object {
    private val valueMapper: Map<String, ReaderViewPageProgressionDirection> by lazy {
        ReaderViewPageProgressionDirection.values().associateBy(ReaderViewPageProgressionDirection::value)
        }

    /**
     * Matches node.asText() against the lazily built map, so "RTL" yields RTL, while any other
     * text throws an IOException that names the offending node.
     */
    @Throws(IOException::class)
    public fun parse(node: JsonNode): ReaderViewPageProgressionDirection =
        valueMapper[node.asText()] ?:
            throw IOException("JsonParser: Unexpected enum value for ReaderViewPageProgressionDirection: '${node}'")
  }
}
