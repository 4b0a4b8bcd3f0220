/*
 * Holds a source URL with an ordered list of selector strings and converts it to and from JSON
 * through Jackson. serialize writes into an object the caller has opened, and parse rebuilds the
 * value from an ObjectNode.
 */
package com.telnetro.core.locator

data class SimpleLocatorData(
    val sourceUrl: String,
    val selectors: List<String>,
) {
  /**
   * Writes only field names and values, never the object's braces, so it must run between the
   * caller's writeStartObject and writeEndObject.
   */
  fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator): Unit {
    generator.writeFieldName("sourceUrl")
    generator.writeString(sourceUrl)
    generator.writeFieldName("selectors")
    generator.writeStartArray()
    for (value in selectors) {
      generator.writeString(value)
    }
    generator.writeEndArray()
  }

  companion object {
    fun parse(node: com.fasterxml.jackson.databind.node.ObjectNode): SimpleLocatorData {
      // A missing field raises IOException. Selector items are converted with asText.
      return SimpleLocatorData(sourceUrl = node.get("sourceUrl")?.asText() ?: throw
          java.io.IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'sourceUrl'"),
                               selectors = node.get("selectors")?.map { item ->
                                 item.asText() } ?: throw
                                   java.io.IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'selectors'"))
    }
  }
}
