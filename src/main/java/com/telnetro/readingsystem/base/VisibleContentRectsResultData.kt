/*
 * Holds an optional bounding rect, a locator and a list of VisibleContentRectData, and converts
 * them to and from Jackson JSON. parse reads each property by name and throws IOException when one
 * is missing or has the wrong type. serialize writes the same three fields, so its output can be
 * read back by parse.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import geometry.ZoomRect
import java.io.IOException

data class VisibleContentRectsResultData(
  val boundingClientRect: ZoomRect?,
  val locator: SimpleLocatorData,
  val rects: List<VisibleContentRectData>,
) {

  companion object {
    /**
     * Properties are looked up by name, so their order in the input does not matter. Each nested
     * value must be an ObjectNode before it reaches its own parse.
     */
    @Throws(IOException::class)
    fun parse(node: ObjectNode): VisibleContentRectsResultData {
      // The property must be present, but may be an explicit JSON null.
      val boundingClientRect: ZoomRect? = (node.get("boundingClientRect")
        ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'boundingClientRect'")).run {
        if (isNull) null else {
          if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $this")
          ZoomRect.parse(this)
        }
      }

      // An explicit JSON null here is a NullNode rather than a Kotlin null, so it fails the object
      // check instead of being reported as missing.
      val locator: SimpleLocatorData = node.get("locator")?.run {
        if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $this")
        SimpleLocatorData.parse(this)
      } ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'locator'")

      // map walks the node's children, so an empty array gives an empty list. A single non-object
      // element aborts the whole parse.
      val rects: List<VisibleContentRectData> = node.get("rects")?.run {
        map {
          if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing VisibleContentRectData. Actual: $it")
          VisibleContentRectData.parse(it)
        }
      } ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'rects'")

      return VisibleContentRectsResultData(
        boundingClientRect = boundingClientRect,
        locator = locator,
        rects = rects,
      )
    }
  }

  /**
   * This writes only the fields and no braces of its own, so the caller must open the enclosing
   * object first and close it afterwards.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    if (boundingClientRect != null) {
      generator.writeFieldName("boundingClientRect")
      generator.writeStartObject()
      boundingClientRect.serialize(generator)
      generator.writeEndObject()
    } else {
      // Writing an explicit null keeps the property present, which parse requires.
      generator.writeNullField("boundingClientRect")
    }
    generator.writeFieldName("locator")
    generator.writeStartObject()
    locator.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("rects")
    generator.writeStartArray()
    rects.forEach {
      generator.writeStartObject()
      it.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
  }
}
