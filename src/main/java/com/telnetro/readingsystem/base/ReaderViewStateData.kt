package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewStateData(
  // The active gesture. If no gestures are currently active this property will have the value null.

  val activeGestureType: ReaderViewGestureType?,
  // The navigation action that is currently being performed by the view. If no navigation action is currently
  // being performed the value of the activeNavigationAction property will be null.

  val activeNavigationAction: NavigationAction?,
  // The currently active transform data. If a transformation is currently in progress this property will
  // indicate the current transform. If no transform is currently active this property will have the value null.

  val activeTransform: TransformData?,
  // The gesture types that are currently allowed.

  val allowedGestureTypes: List<ReaderViewGestureType>,
  // A flag that indicates if the view is at the end of its content.

  val atEnd: Boolean,
  // A flag that indicates if the view is at the start of its content.

  val atStart: Boolean,
  // A flag that indicates if it is possible to perform a successful call to the navigation action 'goTo'.

  val canPerformGoTo: Boolean,
  // A flag that indicates if it is possible to perform a successful call to the navigation action 'next'.

  val canPerformNext: Boolean,
  // A flag that indicates if it is possible to perform a successful call to the navigation action 'previous'.

  val canPerformPrevious: Boolean,
  // A flag that indicates if it is possible to transform the view content.

  val canTransform: Boolean,

  val contentSelectionEnabled: Boolean,
  // A boolean value which indicates whether the view instance is destroyed.

  val destroyed: Boolean,
  // A boolean value that indicates whether or not the content of the view is rendered off-screen.

  val offscreenContentRendering: Boolean,
  // The current page progression direction for the view.

  val pageProgressionDirection: ReaderViewPageProgressionDirection?,
  // A simple locator that defines the current reading position for the view.

  val readingPosition: SimpleLocatorData?,
  // A boolean value describing whether responsive renderer selection is enabled.

  val responsiveRendererSelectionEnabled: Boolean,
  // A boolean value describing whether event handlers in scripted content documents are enabled.

  val scriptedContentDocumentEventHandlersEnabled: Boolean,
  // The current scroll state of the reader view, or null if there is none.

  val scrollState: ReaderViewScrollStateData?,
  // A boolean value that indicates whether or not the view content is rendered in the visible viewport.

  val visibleContentRendering: Boolean,
  // A list describing which page boxes are currently displayed in the visible viewport of the view.

  val visiblePages: List<VisiblePageData>,
  // A simple locator that defines the current visible range for the view.

  val visibleRange: SimpleLocatorData?
) {
  /**
   * Writes the fields only, with no start or end object, so the caller must open an object first
   * and close it after this returns. Nullable values are always written as explicit JSON null
   * rather than left out, because parse treats a missing key as an error and only accepts null.
   */
  fun serialize(generator: JsonGenerator) {
    if (activeGestureType != null) {
      generator.writeFieldName("activeGestureType")
      activeGestureType.serialize(generator)
    } else {
      generator.writeNullField("activeGestureType")
    }

    if (activeNavigationAction != null) {
      generator.writeFieldName("activeNavigationAction")
      activeNavigationAction.serialize(generator)
    } else {
      generator.writeNullField("activeNavigationAction")
    }

    // Object-valued properties are wrapped in start and end object here because their serialize
    // writes fields only. Enum-like values such as the gesture type write their own single value
    // instead.
    if (activeTransform != null) {
      generator.writeFieldName("activeTransform")
      generator.writeStartObject()
      activeTransform.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("activeTransform")
    }
    // allowedGestureTypes and visiblePages are never null, so they are always written as arrays,
    // possibly empty, never as null.
    generator.writeFieldName("allowedGestureTypes")
    generator.writeStartArray()
    for (item in this.allowedGestureTypes) {
      item.serialize(generator)
    }
    generator.writeEndArray()
    // Field order matches the property declaration order. This has no effect on JSON readers using
    // parse, which looks keys up by name, but it keeps the output stable for comparisons.
    generator.writeFieldName("atEnd")
    generator.writeBoolean(this.atEnd)
    generator.writeFieldName("atStart")
    generator.writeBoolean(this.atStart)
    generator.writeFieldName("canPerformGoTo")
    generator.writeBoolean(this.canPerformGoTo)
    generator.writeFieldName("canPerformNext")
    generator.writeBoolean(this.canPerformNext)
    generator.writeFieldName("canPerformPrevious")
    generator.writeBoolean(this.canPerformPrevious)
    generator.writeFieldName("canTransform")
    generator.writeBoolean(this.canTransform)
    generator.writeFieldName("contentSelectionEnabled")
    generator.writeBoolean(this.contentSelectionEnabled)
    generator.writeFieldName("destroyed")
    generator.writeBoolean(this.destroyed)
    generator.writeFieldName("offscreenContentRendering")
    generator.writeBoolean(this.offscreenContentRendering)

    if (pageProgressionDirection != null) {
      generator.writeFieldName("pageProgressionDirection")
      pageProgressionDirection.serialize(generator)
    } else {
      generator.writeNullField("pageProgressionDirection")
    }

    if (readingPosition != null) {
      generator.writeFieldName("readingPosition")
      generator.writeStartObject()
      readingPosition.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("readingPosition")
    }
    generator.writeFieldName("responsiveRendererSelectionEnabled")
    generator.writeBoolean(this.responsiveRendererSelectionEnabled)
    generator.writeFieldName("scriptedContentDocumentEventHandlersEnabled")
    generator.writeBoolean(this.scriptedContentDocumentEventHandlersEnabled)

    if (scrollState != null) {
      generator.writeFieldName("scrollState")
      generator.writeStartObject()
      scrollState.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("scrollState")
    }
    generator.writeFieldName("visibleContentRendering")
    generator.writeBoolean(this.visibleContentRendering)
    generator.writeFieldName("visiblePages")
    generator.writeStartArray()
    // Each page is wrapped in its own object for the same reason as the nullable object
    // properties: VisiblePageData.serialize writes only fields.
    for (item in this.visiblePages) {
      generator.writeStartObject()
      item.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()

    if (visibleRange != null) {
      generator.writeFieldName("visibleRange")
      generator.writeStartObject()
      visibleRange.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("visibleRange")
    }
  }

  companion object {
    /**
     * Every key is required. A missing key throws IOException even for nullable properties, which
     * must be present with a JSON null. Parsing stops at the first bad property, so no partial
     * object is ever returned.
     */
    fun parse(node: ObjectNode): ReaderViewStateData {
      val activeGestureType: ReaderViewGestureType?
      val prop_activeGestureType = node.get("activeGestureType")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeGestureType'")
      // Only an explicit JSON null maps to null. Any other node, including an empty string, is
      // passed to ReaderViewGestureType.parse, which decides whether it is valid.
      activeGestureType = if (prop_activeGestureType.isNull) {
        null
      } else {
        ReaderViewGestureType.parse(prop_activeGestureType)
      }

      val activeNavigationAction: NavigationAction?
      val prop_activeNavigationAction = node.get("activeNavigationAction")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeNavigationAction'")
      activeNavigationAction = if (prop_activeNavigationAction.isNull) {
        null
      } else {
        NavigationAction.parse(prop_activeNavigationAction)
      }

      val activeTransform: TransformData?
      val prop_activeTransform = node.get("activeTransform")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeTransform'")
      activeTransform = if (prop_activeTransform.isNull) {
        null
      } else {
        // Unlike the enum-like properties, object-valued properties are type-checked before
        // parsing. A string or number here throws IOException with the offending node in the
        // message.
        if (prop_activeTransform !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: " + prop_activeTransform)
        }
        TransformData.parse(prop_activeTransform)
      }

      val allowedGestureTypes: List<ReaderViewGestureType>
      val prop_allowedGestureTypes = node.get("allowedGestureTypes")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'allowedGestureTypes'")
      // A fresh ArrayList is built per call, so the returned list is not shared with the JSON
      // tree. Order follows the array order in the input.
      val allowedGestureTypesList = ArrayList<ReaderViewGestureType>()
      // Iterating a JsonNode yields the elements of an array, the values of an object, and nothing
      // for a scalar. So a non-array value quietly produces an empty list instead of an error, and
      // an empty array gives an empty list too. JSON null also yields nothing here, because the
      // isNull check used for the nullable properties is not applied.
      for (arrItem in prop_allowedGestureTypes) {
        allowedGestureTypesList.add(ReaderViewGestureType.parse(arrItem))
      }
      allowedGestureTypes = allowedGestureTypesList

      val atEnd: Boolean
      val prop_atEnd = node.get("atEnd")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atEnd'")
      // asBoolean is lenient. It never throws, true maps to true, the text "true" and non-zero
      // integers also map to true, and any other value, including null, objects and arrays, maps
      // to false. So a wrongly typed flag reads as false without an error.
      atEnd = prop_atEnd.asBoolean()

      val atStart: Boolean
      val prop_atStart = node.get("atStart")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atStart'")
      atStart = prop_atStart.asBoolean()

      val canPerformGoTo: Boolean
      val prop_canPerformGoTo = node.get("canPerformGoTo")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformGoTo'")
      canPerformGoTo = prop_canPerformGoTo.asBoolean()

      val canPerformNext: Boolean
      val prop_canPerformNext = node.get("canPerformNext")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformNext'")
      canPerformNext = prop_canPerformNext.asBoolean()

      val canPerformPrevious: Boolean
      val prop_canPerformPrevious = node.get("canPerformPrevious")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformPrevious'")
      canPerformPrevious = prop_canPerformPrevious.asBoolean()

      val canTransform: Boolean
      val prop_canTransform = node.get("canTransform")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canTransform'")
      canTransform = prop_canTransform.asBoolean()

      val contentSelectionEnabled: Boolean
      val prop_contentSelectionEnabled = node.get("contentSelectionEnabled")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'contentSelectionEnabled'")
      contentSelectionEnabled = prop_contentSelectionEnabled.asBoolean()

      val destroyed: Boolean
      val prop_destroyed = node.get("destroyed")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'destroyed'")
      destroyed = prop_destroyed.asBoolean()

      val offscreenContentRendering: Boolean
      val prop_offscreenContentRendering = node.get("offscreenContentRendering")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'offscreenContentRendering'")
      offscreenContentRendering = prop_offscreenContentRendering.asBoolean()

      val pageProgressionDirection: ReaderViewPageProgressionDirection?
      val prop_pageProgressionDirection = node.get("pageProgressionDirection")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'pageProgressionDirection'")
      // Same rule as activeGestureType: only an explicit JSON null gives no direction, and every
      // other value goes to ReaderViewPageProgressionDirection.parse.
      pageProgressionDirection = if (prop_pageProgressionDirection.isNull) {
        null
      } else {
        ReaderViewPageProgressionDirection.parse(prop_pageProgressionDirection)
      }

      val readingPosition: SimpleLocatorData?
      val prop_readingPosition = node.get("readingPosition")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'readingPosition'")
      readingPosition = if (prop_readingPosition.isNull) {
        null
      } else {
        if (prop_readingPosition !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + prop_readingPosition)
        }
        SimpleLocatorData.parse(prop_readingPosition)
      }

      val responsiveRendererSelectionEnabled: Boolean
      val prop_responsiveRendererSelectionEnabled = node.get("responsiveRendererSelectionEnabled")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'responsiveRendererSelectionEnabled'")
      responsiveRendererSelectionEnabled = prop_responsiveRendererSelectionEnabled.asBoolean()

      val scriptedContentDocumentEventHandlersEnabled: Boolean
      val prop_scriptedContentDocumentEventHandlersEnabled = node.get("scriptedContentDocumentEventHandlersEnabled")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scriptedContentDocumentEventHandlersEnabled'")
      scriptedContentDocumentEventHandlersEnabled = prop_scriptedContentDocumentEventHandlersEnabled.asBoolean()

      val scrollState: ReaderViewScrollStateData?
      val prop_scrollState = node.get("scrollState")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scrollState'")
      scrollState = if (prop_scrollState.isNull) {
        null
      } else {
        if (prop_scrollState !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing ReaderViewScrollStateData. Actual: " + prop_scrollState)
        }
        ReaderViewScrollStateData.parse(prop_scrollState)
      }

      val visibleContentRendering: Boolean
      val prop_visibleContentRendering = node.get("visibleContentRendering")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleContentRendering'")
      visibleContentRendering = prop_visibleContentRendering.asBoolean()

      val visiblePages: List<VisiblePageData>
      val prop_visiblePages = node.get("visiblePages")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visiblePages'")
      val visiblePagesList = ArrayList<VisiblePageData>()
      for (arrItem in prop_visiblePages) {
        // Each page entry must be an object. A single non-object element makes the whole parse
        // fail, rather than being skipped.
        if (arrItem !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing VisiblePageData. Actual: " + arrItem)
        }
        visiblePagesList.add(VisiblePageData.parse(arrItem))
      }
      visiblePages = visiblePagesList

      val visibleRange: SimpleLocatorData?
      val prop_visibleRange = node.get("visibleRange")
        ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleRange'")
      visibleRange = if (prop_visibleRange.isNull) {
        null
      } else {
        if (prop_visibleRange !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + prop_visibleRange)
        }
        SimpleLocatorData.parse(prop_visibleRange)
      }


      // Named arguments keep each parsed value tied to its property, so reordering the constructor
      // parameters cannot swap two of the many Boolean flags.
      return ReaderViewStateData(
        activeGestureType = activeGestureType,
        activeNavigationAction = activeNavigationAction,
        activeTransform = activeTransform,
        allowedGestureTypes = allowedGestureTypes,
        atEnd = atEnd,
        atStart = atStart,
        canPerformGoTo = canPerformGoTo,
        canPerformNext = canPerformNext,
        canPerformPrevious = canPerformPrevious,
        canTransform = canTransform,
        contentSelectionEnabled = contentSelectionEnabled,
        destroyed = destroyed,
        offscreenContentRendering = offscreenContentRendering,
        pageProgressionDirection = pageProgressionDirection,
        readingPosition = readingPosition,
        responsiveRendererSelectionEnabled = responsiveRendererSelectionEnabled,
        scriptedContentDocumentEventHandlersEnabled = scriptedContentDocumentEventHandlersEnabled,
        scrollState = scrollState,
        visibleContentRendering = visibleContentRendering,
        visiblePages = visiblePages,
        visibleRange = visibleRange,
      )
    }
  }
}
