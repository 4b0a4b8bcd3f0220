/*
 * Carries the details of a selection change event and converts them to and from Jackson JSON.
 * parse requires the keys type, isRange, locator, readerDocumentIndexInSpine and selectionText,
 * allows JSON null for the last three, and uses the selection-changed default when objectType is
 * absent. serialize has ReaderViewEngineEventData write the base fields first, then writes the
 * four own fields in a fixed order.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public class SelectionChangedEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT,

  type: EngineEventDataType,

  public val isRange: Boolean,

  public val locator: SimpleLocatorData?,

  public val readerDocumentIndexInSpine: Int?,

  public val selectionText: String?
): ReaderViewEngineEventData(objectType, type) {
  public companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): SelectionChangedEngineEventData {
      val objectTypeNode = node["objectType"]
      val objectType = if (objectTypeNode == null)
        EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT
      else
        EngineEventDataObjectType.parse(objectTypeNode)

      // The get operator returns Kotlin null only for an absent key, so an explicit JSON null
      // passes this check and is handed to EngineEventDataType.parse.
      val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'type'")
      val type = EngineEventDataType.parse(typeNode)

      val isRangeNode = node["isRange"] ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'isRange'")
      // asBoolean converts leniently: text "true" or a nonzero number gives true, and most other
      // values, such as "yes", give false.
      val isRange = isRangeNode.asBoolean()

      val locatorNode = node["locator"] ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'locator'")
      val locatorData: SimpleLocatorData? = if (locatorNode.isNull) {
        null
      } else {
        if (locatorNode is ObjectNode) {
          SimpleLocatorData.parse(locatorNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
        }
      }

      val readerDocumentIndexInSpineNode = node["readerDocumentIndexInSpine"] ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'readerDocumentIndexInSpine'")
      // asInt is also lenient, so text "3" gives 3 and non-numeric text such as "x" gives 0.
      val readerDocumentIndexInSpine = if (readerDocumentIndexInSpineNode.isNull) null else readerDocumentIndexInSpineNode.asInt()

      val selectionTextNode = node["selectionText"] ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'selectionText'")
      val selectionText = if (selectionTextNode.isNull) null else selectionTextNode.asText()

      return SelectionChangedEngineEventData(
        objectType = objectType,
        type = type,
        isRange = isRange,
        locator = locatorData,
        readerDocumentIndexInSpine = readerDocumentIndexInSpine,
        selectionText = selectionText,
      )
    }
  }

  /**
   * Writes field entries only: this method itself never opens or closes the enclosing object, so
   * the caller must do that around the call.
   */
  @Throws(IOException::class)
  public override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)

    generator.writeFieldName("isRange")
    generator.writeBoolean(isRange)

    if (locator != null) {
      generator.writeFieldName("locator")
      generator.writeStartObject()
      locator.serialize(generator)
      generator.writeEndObject()
    } else {
      // Null fields are written explicitly rather than omitted, because parse throws when any of
      // these keys is missing.
      generator.writeNullField("locator")
    }

    if (readerDocumentIndexInSpine != null) {
      generator.writeFieldName("readerDocumentIndexInSpine")
      generator.writeNumber(readerDocumentIndexInSpine)
    } else {
      generator.writeNullField("readerDocumentIndexInSpine")
    }

    if (selectionText != null) {
      generator.writeFieldName("selectionText")
      generator.writeString(selectionText)
    } else {
      generator.writeNullField("selectionText")
    }
  }
}
