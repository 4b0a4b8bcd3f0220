/*
 * Defines the messages the native side sends to the view. They add and remove renderers, create
 * and destroy annotation layers, and set margins, options, gesture types and placeholder content.
 * Each message writes itself to a Jackson stream through serialize and is rebuilt from an
 * ObjectNode by its companion parse. parse looks fields up by name and throws IOException for any
 * missing required property. Nested configuration objects are wrapped in start and end object
 * calls here, and their own parse is reached only after the node is checked to be an object. List
 * fields are written as JSON arrays, with either plain elements or one object per element
 * depending on the item type.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import java.io.IOException

/**
 * Notifications sent from the native side to the view. Each subclass passes its fixed type string
 * to NativeBridgeMessage and writes its own fields after the base fields. Nullable fields are
 * written as an explicit JSON null; parse reads an absent or null property as null.
 */
sealed class ViewOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Contributes no fields of its own. Subclasses call it through super first, so their fields
     * follow whatever the base writes.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries a stylesheet as one string. writeString escapes quotes, backslashes and newlines, so
     * the CSS text can be passed as it is.
     */
    class AddCustomCss(
        val css: String,
    ) : ViewOutgoingNotification("IViewAddCustomCssNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("css")
            generator.writeString(css)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AddCustomCss {
                val cssNode = node["css"] ?: throw IOException("JsonParser: Property missing when parsing AddCustomCss: 'css'")
                // Only an absent css throws. asText on a present null yields the text "null", and
                // on a number yields its decimal text, so 12 becomes "12".
                val css = cssNode.asText()
                return AddCustomCss(css)
            }
        }
    }

    /**
     * The configuration carries the renderer's type, id and options.
     */
    class AddRenderer(
        val configuration: RendererConfiguration,
        val content: String?,
    ) : ViewOutgoingNotification("IViewAddRendererNotification") {
        /**
         * configuration is nested as an object and content follows it. parse looks both up by
         * name, so reordering these writes would not break it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            generator.writeStartObject()
            configuration.serialize(generator)
            generator.writeEndObject()
            if (content != null) {
                generator.writeFieldName("content")
                generator.writeString(content)
            } else {
                generator.writeNullField("content")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AddRenderer {
                // configuration is required and must be an object; content may be missing.
                val configurationNode = node["configuration"] ?: throw IOException("JsonParser: Property missing when parsing AddRenderer: 'configuration'")
                if (configurationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }
                val configuration = RendererConfiguration.parse(configurationNode)
                val contentNode = node["content"]
                // Unlike the required css of AddCustomCss, a present null here becomes a Kotlin
                // null rather than the text "null".
                val content: String? = if (contentNode == null || contentNode.isNull) {
                    null
                } else {
                    contentNode.asText()
                }
                return AddRenderer(configuration, content)
            }
        }
    }

    /**
     * Has no fields, so its JSON holds only what the base serialize writes.
     */
    class ClearContentSelection() : ViewOutgoingNotification("IViewClearContentSelectionNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ClearContentSelection {
                return ClearContentSelection()
            }
        }
    }

    /**
     * Names the layer by an integer id, and DestroyAnnotationLayer uses the same layerId field.
     * Nothing here checks whether an id is already in use or exists.
     */
    class CreateAnnotationLayer(
        val layerId: Int,
    ) : ViewOutgoingNotification("IViewCreateAnnotationLayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): CreateAnnotationLayer {
                val layerIdNode = node["layerId"] ?: throw IOException("JsonParser: Property missing when parsing CreateAnnotationLayer: 'layerId'")
                // asInt truncates a fractional id, so 4.8 becomes 4, and a present null or
                // non-numeric text becomes 0 instead of failing.
                val layerId = layerIdNode.asInt()
                return CreateAnnotationLayer(layerId)
            }
        }
    }

    /**
     * Counterpart of CreateAnnotationLayer, with the same field name and the same parsing rules
     * for layerId.
     */
    class DestroyAnnotationLayer(
        val layerId: Int,
    ) : ViewOutgoingNotification("IViewDestroyAnnotationLayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroyAnnotationLayer {
                val layerIdNode = node["layerId"] ?: throw IOException("JsonParser: Property missing when parsing DestroyAnnotationLayer: 'layerId'")
                val layerId = layerIdNode.asInt()
                return DestroyAnnotationLayer(layerId)
            }
        }
    }

    /**
     * Carries one required flag, limitRendererResizeEvent; the view decides what it means.
     */
    class Refresh(
        val limitRendererResizeEvent: Boolean,
    ) : ViewOutgoingNotification("IViewRefreshNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("limitRendererResizeEvent")
            generator.writeBoolean(limitRendererResizeEvent)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Refresh {
                val limitRendererResizeEventNode = node["limitRendererResizeEvent"] ?: throw IOException("JsonParser: Property missing when parsing Refresh: 'limitRendererResizeEvent'")
                // asBoolean reads true, a non-zero number or the text "true" as true, and
                // everything else, including null, as false.
                val limitRendererResizeEvent = limitRendererResizeEventNode.asBoolean()
                return Refresh(limitRendererResizeEvent)
            }
        }
    }

    /**
     * Removes by id only; the message carries no configuration.
     */
    class RemoveRenderer(
        val rendererId: Int,
    ) : ViewOutgoingNotification("IViewRemoveRendererNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("rendererId")
            generator.writeNumber(rendererId)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RemoveRenderer {
                val rendererIdNode = node["rendererId"] ?: throw IOException("JsonParser: Property missing when parsing RemoveRenderer: 'rendererId'")
                // A required id. A fractional or textual value is coerced by asInt rather than
                // rejected, so "7" becomes 7.
                val rendererId = rendererIdNode.asInt()
                return RemoveRenderer(rendererId)
            }
        }
    }

    /**
     * A null rendererId clears the active renderer.
     */
    class SetActiveRenderer(
        val rendererId: Int?,
    ) : ViewOutgoingNotification("IViewSetActiveRendererNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The field is written in both branches, so the receiver always finds rendererId,
            // holding either a number or null.
            if (rendererId != null) {
                generator.writeFieldName("rendererId")
                generator.writeNumber(rendererId)
            } else {
                generator.writeNullField("rendererId")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetActiveRenderer {
                val rendererIdNode = node["rendererId"]
                // Absent and explicit null both parse to null, so {} and {"rendererId": null} mean
                // the same thing. A string that is not a number, such as "x", reads as 0 instead.
                val rendererId: Int? = if (rendererIdNode == null || rendererIdNode.isNull) {
                    null
                } else {
                    rendererIdNode.asInt()
                }
                return SetActiveRenderer(rendererId)
            }
        }
    }

    /**
     * Sends the full list of gesture types the view may use, as one array.
     */
    class SetAllowedGestureTypes(
        val allowedGestureTypes: List<ReaderViewGestureType>,
    ) : ViewOutgoingNotification("IViewSetAllowedGestureTypesNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("allowedGestureTypes")
            generator.writeStartArray()
            // Each gesture type writes itself as one array element with no object wrapper, unlike
            // the entries of SetReaderDocuments. ReaderViewGestureType.serialize must therefore
            // emit exactly one value per item.
            for (item in allowedGestureTypes) {
                item.serialize(generator)
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetAllowedGestureTypes {
                val allowedGestureTypesNode = node["allowedGestureTypes"] ?: throw IOException("JsonParser: Property missing when parsing SetAllowedGestureTypes: 'allowedGestureTypes'")
                // map walks the node's elements, so an empty array gives an empty list, and a
                // scalar in place of the array also gives an empty list rather than an error.
                // Elements are not checked to be objects, since they are written as plain values.
                // A failure in any element's parse aborts the whole message.
                val allowedGestureTypes = allowedGestureTypesNode.map { ReaderViewGestureType.parse(it) }
                return SetAllowedGestureTypes(allowedGestureTypes)
            }
        }
    }

    /**
     * A single required flag under enabled, with the same shape as SetContentSelectionEnabled and
     * SetRefreshOnResizeEnabled.
     */
    class SetContentDocumentEventHandlersEnabled(
        val enabled: Boolean,
    ) : ViewOutgoingNotification("IViewSetContentDocumentEventHandlersEnabledNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentDocumentEventHandlersEnabled {
                val enabledNode = node["enabled"] ?: throw IOException("JsonParser: Property missing when parsing SetContentDocumentEventHandlersEnabled: 'enabled'")
                val enabled = enabledNode.asBoolean()
                return SetContentDocumentEventHandlersEnabled(enabled)
            }
        }
    }

    /**
     * This and the other SetContentOn messages share one shape: a single optional content string,
     * with absent and null both parsing to null. SetContentOnLoadError has two such strings
     * instead.
     */
    class SetContentOnActiveRendererMissing(
        val content: String?,
    ) : ViewOutgoingNotification("IViewSetContentOnActiveRendererMissingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (content != null) {
                generator.writeFieldName("content")
                generator.writeString(content)
            } else {
                generator.writeNullField("content")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentOnActiveRendererMissing {
                // content is never required here, so an empty object parses into a message with
                // null content.
                val contentNode = node["content"]
                val content: String? = if (contentNode == null || contentNode.isNull) {
                    null
                } else {
                    contentNode.asText()
                }
                return SetContentOnActiveRendererMissing(content)
            }
        }
    }

    /**
     * Same optional content string as SetContentOnActiveRendererMissing, sent under its own type
     * string.
     */
    class SetContentOnEmptyPage(
        val content: String?,
    ) : ViewOutgoingNotification("IViewSetContentOnEmptyPageNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (content != null) {
                generator.writeFieldName("content")
                generator.writeString(content)
            } else {
                generator.writeNullField("content")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentOnEmptyPage {
                val contentNode = node["content"]
                val content: String? = if (contentNode == null || contentNode.isNull) {
                    null
                } else {
                    contentNode.asText()
                }
                return SetContentOnEmptyPage(content)
            }
        }
    }

    /**
     * Same optional content shape; only the type string sets it apart from its siblings.
     */
    class SetContentOnLicenseGracePeriodExpired(
        val content: String?,
    ) : ViewOutgoingNotification("IViewSetContentOnLicenseGracePeriodExpiredNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (content != null) {
                generator.writeFieldName("content")
                generator.writeString(content)
            } else {
                generator.writeNullField("content")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentOnLicenseGracePeriodExpired {
                val contentNode = node["content"]
                val content: String? = if (contentNode == null || contentNode.isNull) {
                    null
                } else {
                    contentNode.asText()
                }
                return SetContentOnLicenseGracePeriodExpired(content)
            }
        }
    }

    /**
     * message and details are independent; either, both or neither may be null.
     */
    class SetContentOnLoadError(
        val message: String?,
        val details: String?,
    ) : ViewOutgoingNotification("IViewSetContentOnLoadErrorNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (message != null) {
                generator.writeFieldName("message")
                generator.writeString(message)
            } else {
                generator.writeNullField("message")
            }
            if (details != null) {
                generator.writeFieldName("details")
                generator.writeString(details)
            } else {
                generator.writeNullField("details")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentOnLoadError {
                // The two fields are read separately, so a missing message does not affect
                // details, and the reverse.
                val messageNode = node["message"]
                val message: String? = if (messageNode == null || messageNode.isNull) {
                    null
                } else {
                    messageNode.asText()
                }
                val detailsNode = node["details"]
                val details: String? = if (detailsNode == null || detailsNode.isNull) {
                    null
                } else {
                    detailsNode.asText()
                }
                return SetContentOnLoadError(message, details)
            }
        }
    }

    /**
     * Another single optional content string, parsed the same way as the other SetContentOn
     * messages.
     */
    class SetContentOnLoading(
        val content: String?,
    ) : ViewOutgoingNotification("IViewSetContentOnLoadingNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (content != null) {
                generator.writeFieldName("content")
                generator.writeString(content)
            } else {
                generator.writeNullField("content")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentOnLoading {
                val contentNode = node["content"]
                val content: String? = if (contentNode == null || contentNode.isNull) {
                    null
                } else {
                    contentNode.asText()
                }
                return SetContentOnLoading(content)
            }
        }
    }

    /**
     * Toggles content selection through one required enabled flag.
     */
    class SetContentSelectionEnabled(
        val enabled: Boolean,
    ) : ViewOutgoingNotification("IViewSetContentSelectionEnabledNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetContentSelectionEnabled {
                val enabledNode = node["enabled"] ?: throw IOException("JsonParser: Property missing when parsing SetContentSelectionEnabled: 'enabled'")
                val enabled = enabledNode.asBoolean()
                return SetContentSelectionEnabled(enabled)
            }
        }
    }

    /**
     * Four required integer sides, written in the order top, right, bottom, left. Nothing here
     * checks their range, so negative or zero margins pass through as they are.
     */
    class SetMargins(
        val top: Int,
        val right: Int,
        val bottom: Int,
        val left: Int,
    ) : ViewOutgoingNotification("IViewSetMarginsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("top")
            generator.writeNumber(top)
            generator.writeFieldName("right")
            generator.writeNumber(right)
            generator.writeFieldName("bottom")
            generator.writeNumber(bottom)
            generator.writeFieldName("left")
            generator.writeNumber(left)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetMargins {
                // Each side is checked for presence in turn, so a message missing both right and
                // left reports right, the first one reached.
                val topNode = node["top"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'top'")
                val top = topNode.asInt()
                val rightNode = node["right"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'right'")
                val right = rightNode.asInt()
                val bottomNode = node["bottom"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'bottom'")
                val bottom = bottomNode.asInt()
                val leftNode = node["left"] ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'left'")
                val left = leftNode.asInt()
                // The constructor order is top, right, bottom, left. The values share one type, so
                // passing them in another order would compile but swap sides.
                return SetMargins(top, right, bottom, left)
            }
        }
    }

    /**
     * Each reader document is named by its publication index and spine index, in spine order.
     */
    class SetReaderDocuments(
        val readerDocuments: List<ReaderPublicationDocumentIndexes>,
    ) : ViewOutgoingNotification("IViewSetReaderDocumentsNotification") {
        /**
         * Writes the documents as one array, in list order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerDocuments")
            generator.writeStartArray()
            for (item in readerDocuments) {
                // Unlike gesture types, each document is wrapped in its own object, so
                // ReaderPublicationDocumentIndexes.serialize writes fields only. The output has
                // the form [{...}, {...}].
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetReaderDocuments {
                val readerDocumentsNode = node["readerDocuments"] ?: throw IOException("JsonParser: Property missing when parsing SetReaderDocuments: 'readerDocuments'")
                // An empty array gives an empty list. Each element must be an object before the
                // nested parse sees it.
                val readerDocuments = readerDocumentsNode.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: $item")
                    }
                    ReaderPublicationDocumentIndexes.parse(item)
                }
                return SetReaderDocuments(readerDocuments)
            }
        }
    }

    /**
     * One required enabled flag, coerced by asBoolean like the other flags in this file.
     */
    class SetRefreshOnResizeEnabled(
        val enabled: Boolean,
    ) : ViewOutgoingNotification("IViewSetRefreshOnResizeEnabledNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetRefreshOnResizeEnabled {
                val enabledNode = node["enabled"] ?: throw IOException("JsonParser: Property missing when parsing SetRefreshOnResizeEnabled: 'enabled'")
                val enabled = enabledNode.asBoolean()
                return SetRefreshOnResizeEnabled(enabled)
            }
        }
    }

    /**
     * Uses the same RendererConfiguration as AddRenderer, nested the same way, but carries no
     * content.
     */
    class SetRendererOptions(
        val configuration: RendererConfiguration,
    ) : ViewOutgoingNotification("IViewSetRendererOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            generator.writeStartObject()
            configuration.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetRendererOptions {
                // Here configuration is the only field, and it must be present and an object.
                val configurationNode = node["configuration"] ?: throw IOException("JsonParser: Property missing when parsing SetRendererOptions: 'configuration'")
                if (configurationNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }
                val configuration = RendererConfiguration.parse(configurationNode)
                return SetRendererOptions(configuration)
            }
        }
    }

    /**
     * Hands the choice of the active renderer back to the view.
     */
    class SetResponsive() : ViewOutgoingNotification("IViewSetResponsiveNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetResponsive {
                return SetResponsive()
            }
        }
    }

    /**
     * A null playerId detaches the player from the view.
     */
    class SetSyncMediaPlayer(
        val playerId: Int?,
    ) : ViewOutgoingNotification("IViewSetSyncMediaPlayerNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Written as a number or an explicit null, so playerId always appears in the output.
            if (playerId != null) {
                generator.writeFieldName("playerId")
                generator.writeNumber(playerId)
            } else {
                generator.writeNullField("playerId")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetSyncMediaPlayer {
                val playerIdNode = node["playerId"]
                // Absent and null both give null, which means a sender may omit the field. Any
                // other value goes through asInt, which truncates or falls back to 0.
                val playerId: Int? = if (playerIdNode == null || playerIdNode.isNull) {
                    null
                } else {
                    playerIdNode.asInt()
                }
                return SetSyncMediaPlayer(playerId)
            }
        }
    }

    /**
     * Carries the whole ReaderViewOptions as one nested object.
     */
    class SetViewOptions(
        val options: ReaderViewOptions,
    ) : ViewOutgoingNotification("IViewSetViewOptionsNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetViewOptions {
                // options is required and must be an object, because ReaderViewOptions.parse takes
                // an ObjectNode. Errors inside that parse propagate unchanged.
                val optionsNode = node["options"] ?: throw IOException("JsonParser: Property missing when parsing SetViewOptions: 'options'")
                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewOptions. Actual: $optionsNode")
                }
                val options = ReaderViewOptions.parse(optionsNode)
                return SetViewOptions(options)
            }
        }
    }
}
