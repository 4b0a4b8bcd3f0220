/*
 * Lists the gesture types a reader view distinguishes, each holding the exact string used in JSON.
 * serialize writes that string, and the companion's parse maps it back to the constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

public enum class ReaderViewGestureType(
  public val `value`: String,
) {
  PAN_ZOOM("PAN_ZOOM"),
  SWIPE_NAVIGATION("SWIPE_NAVIGATION");

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator): Unit {
    generator.writeString(value)
  }

  public companion object {
    /**
     * Built once on first use and keyed by value, so parse is a map lookup: the text "PAN_ZOOM"
     * yields PAN_ZOOM.
     */
    private val valueMapper: Map<String, ReaderViewGestureType> by lazy {
        ReaderViewGestureType.values().associateBy(ReaderViewGestureType::value) }

    @Throws(IOException::class)
    public fun parse(node: JsonNode): ReaderViewGestureType =
        valueMapper[node.asText()] ?:
            throw IOException("JsonParser: Unexpected enum value for ReaderViewGestureType: '${node}'")
  }
}
