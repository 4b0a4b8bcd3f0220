/*
 * Models the annotation layer notifications carried over the native bridge and converts them to
 * and from JSON. Each variant passes its own type string to NativeBridgeMessage, writes the base
 * message's output first, then appends its fields to a Jackson generator. Each companion parse
 * reads an ObjectNode and rejects any missing property with an IOException. The click and context
 * menu variants nest a MouseEngineEventData object and hand both its writing and its reading to
 * that type.
 */
package com.telnetro.nativebridge.message.annotationlayer

import serialization.JsonFieldWriter
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class AnnotationLayerIncomingNotification(type: String) : NativeBridgeMessage(type) {
	@Throws(IOException::class)
	override fun serialize(generator: JsonGenerator) {
		// Adds no fields of its own; it only forwards to the base message, so the subclasses'
		// super calls reach NativeBridgeMessage.
		super.serialize(generator)
	}

	class ViewAnnotationInView(val layerId: Int, val viewAnnotationId: Int, val inView: Boolean) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationInViewNotification") {
		@Throws(IOException::class)
		override fun serialize(generator: JsonGenerator) {
			// The base output comes first, so the variant's fields always follow the base
			// message's fields in the generated JSON.
			super.serialize(generator)
			generator.writeFieldName("layerId")
			generator.writeNumber(layerId)
			generator.writeFieldName("viewAnnotationId")
			generator.writeNumber(viewAnnotationId)
			generator.writeFieldName("inView")
			generator.writeBoolean(inView)
		}

		companion object {
			@Throws(IOException::class)
			fun parse(node: ObjectNode): ViewAnnotationInView {
				// Only an absent key throws. A present key of the wrong type is converted by
				// Jackson's asInt instead, so text "5" gives 5 while an object or non-numeric text
				// gives 0.
				val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'")
				val layerId = layerIdNode.asInt()
				val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'")
				val viewAnnotationId = viewAnnotationIdNode.asInt()
				val inViewNode = node.get("inView") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'")
				// asBoolean does not fail on odd input: a non-zero number gives true, text "true"
				// gives true, and most other values give false.
				val inView = inViewNode.asBoolean()
				return ViewAnnotationInView(layerId, viewAnnotationId, inView)
			}
		}
	}

	class ViewAnnotationClickEvent(val layerId: Int, val viewAnnotationId: Int, val clickEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationClickEventNotification") {
		@Throws(IOException::class)
		override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			generator.writeFieldName("layerId")
			generator.writeNumber(layerId)
			generator.writeFieldName("viewAnnotationId")
			// The "viewAnnotationId" name is already written, so this helper is handed the id
			// value and the next field name; the writeEndObject below must balance the object it
			// starts for "clickEvent".
			JsonFieldWriter.writeIntAndStartObjectField(generator, viewAnnotationId, "clickEvent")
			clickEvent.serialize(generator)
			generator.writeEndObject()
		}

		companion object {
			@Throws(IOException::class)
			fun parse(node: ObjectNode): ViewAnnotationClickEvent {
				val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'")
				val layerId = layerIdNode.asInt()
				val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'")
				val viewAnnotationId = viewAnnotationIdNode.asInt()
				val clickEventNode = node.get("clickEvent") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'")
				// An explicit JSON null is returned by get as a node rather than Kotlin null, so
				// it passes the missing check above and is rejected here instead.
				if (clickEventNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: " + clickEventNode)
				}
				val clickEvent = MouseEngineEventData.parse(clickEventNode)
				return ViewAnnotationClickEvent(layerId, viewAnnotationId, clickEvent)
			}
		}
	}

	class ViewAnnotationContextMenuEvent(val layerId: Int, val viewAnnotationId: Int, val contextMenuEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationContextMenuEventNotification") {
		@Throws(IOException::class)
		override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			generator.writeFieldName("layerId")
			generator.writeNumber(layerId)
			generator.writeFieldName("viewAnnotationId")
			// The layout and the end-object pairing match the click variant, with
			// "contextMenuEvent" as the nested field name.
			JsonFieldWriter.writeIntAndStartObjectField(generator, viewAnnotationId, "contextMenuEvent")
			contextMenuEvent.serialize(generator)
			generator.writeEndObject()
		}

		companion object {
			@Throws(IOException::class)
			fun parse(node: ObjectNode): ViewAnnotationContextMenuEvent {
				val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'")
				val layerId = layerIdNode.asInt()
				val viewAnnotationIdNode = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'")
				val viewAnnotationId = viewAnnotationIdNode.asInt()
				val contextMenuEventNode = node.get("contextMenuEvent") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'")
				// As in the click variant, a null or scalar value here fails before
				// MouseEngineEventData.parse is reached.
				if (contextMenuEventNode !is ObjectNode) {
					throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: " + contextMenuEventNode)
				}
				val contextMenuEvent = MouseEngineEventData.parse(contextMenuEventNode)
				return ViewAnnotationContextMenuEvent(layerId, viewAnnotationId, contextMenuEvent)
			}
		}
	}

}
