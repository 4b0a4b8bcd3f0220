/*
 * Describes one visible page: an optional bounding rect, page and spine indices, a page-spread
 * slot, and range and start locators. It converts this to and from Jackson JSON. parse fetches
 * every property by name and throws IOException when one is absent or an object-valued one is not
 * an object. serialize emits the same six fields in constructor order, writing a null bounding
 * rect as an explicit null so that parse accepts the output again. Like the other result types,
 * serialize writes only the fields, and the caller supplies the surrounding object.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import geometry.ZoomRect
import java.io.IOException
import app.contentdocument.PageSpreadSlot

data class VisiblePageData(
  val boundingClientRect: ZoomRect?,
  val pageIndexInReflowedDocument: Int,
  val pageSpreadSlot: PageSpreadSlot,
  val rangeLocator: SimpleLocatorData,
  val readerDocumentIndexInSpine: Int,
  val startLocator: SimpleLocatorData,
) {

  companion object {
    /**
     * Every property must be present. The order of properties in the input does not matter,
     * because each one is looked up by name.
     */
    @Throws(IOException::class)
    fun parse(node: ObjectNode): VisiblePageData {
      // The property must be present, but may be an explicit JSON null.
      val boundingClientRect: ZoomRect? = (node.get("boundingClientRect")
        ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'boundingClientRect'")).run {
        if (isNull) null else {
          if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $this")
          ZoomRect.parse(this)
        }
      }

      // Jackson's asInt does no type check. A JSON null or a non-numeric value becomes 0, and
      // numeric text such as "7" becomes 7, so only a missing property raises an error here.
      val pageIndexInReflowedDocument: Int = node.get("pageIndexInReflowedDocument")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageIndexInReflowedDocument'")

      // The raw node goes to PageSpreadSlot.PARSER without the ObjectNode check that the locators
      // get, so that parser decides which node shapes it accepts.
      val pageSpreadSlot: PageSpreadSlot = node.get("pageSpreadSlot")?.run {
        PageSpreadSlot.PARSER.parse(this)
      } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageSpreadSlot'")

      val rangeLocator: SimpleLocatorData = node.get("rangeLocator")?.run {
        if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $this")
        SimpleLocatorData.parse(this)
      } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'rangeLocator'")

      val readerDocumentIndexInSpine: Int = node.get("readerDocumentIndexInSpine")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'readerDocumentIndexInSpine'")

      val startLocator: SimpleLocatorData = node.get("startLocator")?.run {
        if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $this")
        SimpleLocatorData.parse(this)
      } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'startLocator'")

      return VisiblePageData(
        boundingClientRect = boundingClientRect,
        pageIndexInReflowedDocument = pageIndexInReflowedDocument,
        pageSpreadSlot = pageSpreadSlot,
        rangeLocator = rangeLocator,
        readerDocumentIndexInSpine = readerDocumentIndexInSpine,
        startLocator = startLocator,
      )
    }
  }

  /**
   * The caller must have opened an object with writeStartObject and must close it after this
   * returns. Nested locators and the rect are wrapped in their own start and end calls here.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    if (boundingClientRect != null) {
      generator.writeFieldName("boundingClientRect")
      generator.writeStartObject()
      boundingClientRect.serialize(generator)
      generator.writeEndObject()
    } else {
      // A null rect is written as an explicit null field rather than omitted, because parse throws
      // when the property is missing.
      generator.writeNullField("boundingClientRect")
    }
    generator.writeFieldName("pageIndexInReflowedDocument")
    generator.writeNumber(pageIndexInReflowedDocument)
    generator.writeFieldName("pageSpreadSlot")
    // writeTo supplies the value for the field name written just before it. Unlike the locators,
    // it is not wrapped in object braces here.
    pageSpreadSlot.writeTo(generator)
    generator.writeFieldName("rangeLocator")
    generator.writeStartObject()
    rangeLocator.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("readerDocumentIndexInSpine")
    generator.writeNumber(readerDocumentIndexInSpine)
    generator.writeFieldName("startLocator")
    generator.writeStartObject()
    startLocator.serialize(generator)
    generator.writeEndObject()
  }
}
