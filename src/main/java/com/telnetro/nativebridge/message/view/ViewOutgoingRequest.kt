/*
 * Defines the requests sent to a reading view as a sealed family of message classes. Each class
 * can rebuild itself from a Jackson ObjectNode and write itself back through a JsonGenerator. Each
 * subclass passes a fixed type string to the NativeBridgeMessage base, and its serialize calls the
 * base serialize first, then appends its own fields in a fixed order. Serialization writes
 * field/value pairs only, so the caller must already have opened the enclosing JSON object; each
 * nested payload is wrapped here in writeStartObject/writeEndObject around its own serialize call.
 * Every parse reads properties by name and reports malformed input as IOException.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.TransformAnimationOptions
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.TransformRectZoomOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import geometry.ViewportPoint
import geometry.ZoomRect
import geometry.ZoomUnit
import java.io.IOException

/**
 * The class is sealed, so the nested classes below are the complete set of view requests. Each
 * subclass constructor fixes its own type string, so callers never supply one.
 */
sealed class ViewOutgoingRequest(
    type: String,
) : NativeBridgeMessage(
    type = type,
) {
    /**
     * This override only forwards to the base. Every subclass override calls it before writing
     * anything, so whatever the base writes always comes before the subclass fields in the output.
     */
    override fun serialize(
        generator: JsonGenerator,
    ) {
        super.serialize(
            generator = generator,
        )
    }

    /**
     * transformData is nullable, but its key is required on input and always written on output.
     * animationOptions may be left out entirely, and its constructor default lets callers omit it.
     */
    class ApplyTransform(
        val transformData: TransformData?,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest(
        type = "IViewApplyTransformRequest",
    ) {
        companion object {
            /**
             * For transformData there are four outcomes: a missing key throws, a JSON null becomes
             * Kotlin null, an object goes to TransformData.parse, and any other node, such as a
             * number, string or array, throws. The parse does not read or compare a type property,
             * so the caller must already have picked this subclass.
             */
            fun parse(
                node: ObjectNode,
            ): ApplyTransform {
                // ObjectNode.get returns Kotlin null for a missing key and a NullNode for an
                // explicit JSON null. That is why the missing-key check and the isNull check are
                // separate steps.
                val transformDataNode = node.get("transformData")
                if (transformDataNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ApplyTransform: 'transformData'")
                }
                val transformData = if (transformDataNode.isNull) {
                    null
                }
                else if (transformDataNode is ObjectNode) {
                    TransformData.parse(
                        node = transformDataNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: "+transformDataNode)
                }
                // animationOptions is optional only by being absent. A key that is present with a
                // JSON null value is a NullNode, not an ObjectNode, so it reaches the throw below.
                // For example, {"transformData":null,"animationOptions":null} fails, while
                // {"transformData":null} yields ApplyTransform(null, null).
                val animationOptionsNode = node.get("animationOptions")
                val animationOptions = if (animationOptionsNode != null) {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(
                            node = animationOptionsNode,
                        )
                    }
                    else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: "+animationOptionsNode)
                    }
                } else {
                    null
                }
                return ApplyTransform(
                    transformData = transformData,
                    animationOptions = animationOptions,
                )
            }
        }

        /**
         * The field name has to be written before writeStartObject, and the nested serialize only
         * adds members. The start/end pair is what makes transformData a nested object instead of
         * spreading its members into this object.
         */
        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            if (transformData != null) {
                generator.writeFieldName("transformData")
                generator.writeStartObject()
                transformData.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            } else {
                // Writing an explicit null keeps the required key present, so parse, which rejects
                // a missing transformData, accepts this output again.
                generator.writeNullField("transformData")
            }
            // The field is left out when null, which matches parse: it reads a missing key as null
            // but would reject a written JSON null.
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            }
        }
    }

    /**
     * This request holds a single integer and no nested objects.
     */
    class FetchLocatorFromPageIndex(
        val pageIndex: Int,
    ) : ViewOutgoingRequest(
        type = "IViewFetchLocatorFromPageIndexRequest",
    ) {
        companion object {
            /**
             * Only a missing key throws here. The value itself is not type-checked, so malformed
             * values turn into numbers silently instead of failing.
             */
            fun parse(
                node: ObjectNode,
            ): FetchLocatorFromPageIndex {
                val pageIndexNode = node.get("pageIndex")
                if (pageIndexNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'pageIndex'")
                }
                // asInt is lenient. A floating-point value is truncated (3.9 becomes 3), numeric
                // text such as "7" is parsed to 7, and non-numeric text or a JSON null gives 0.
                val pageIndex = pageIndexNode.asInt()
                return FetchLocatorFromPageIndex(
                    pageIndex = pageIndex,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // The value is written as a plain JSON integer with no surrounding object, unlike the
            // nested payloads in the other requests.
            generator.writeFieldName("pageIndex")
            generator.writeNumber(pageIndex)
        }
    }

    /**
     * position is required and non-null, and it is always sent as one nested object.
     */
    class FetchLocatorFromPosition(
        val position: PageProgressionTimelinePositionData,
    ) : ViewOutgoingRequest(
        type = "IViewFetchLocatorFromPositionRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): FetchLocatorFromPosition {
                val positionNode = node.get("position")
                if (positionNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'position'")
                }
                // There is no isNull branch here, so an explicit JSON null for position fails with
                // the "Expected an object" IOException instead of producing null.
                val position = if (positionNode is ObjectNode) {
                    PageProgressionTimelinePositionData.parse(
                        node = positionNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: "+positionNode)
                }
                return FetchLocatorFromPosition(
                    position = position,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // Same nesting pattern as in ApplyTransform: field name, then start object, then the
            // nested members, then end object. If writeEndObject were dropped, every later field
            // and the caller's own closing brace would end up at the wrong depth.
            generator.writeFieldName("position")
            generator.writeStartObject()
            position.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }

    /**
     * Holds one required, non-null locator, which is parsed and written as a nested object.
     */
    class FetchPositionFromLocator(
        val locator: SimpleLocatorData,
    ) : ViewOutgoingRequest(
        type = "IViewFetchPositionFromLocatorRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): FetchPositionFromLocator {
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'locator'")
                }
                // A JSON null, a string or an array for locator all fail here. Only an object
                // reaches SimpleLocatorData.parse, and any IOException it throws passes through
                // unchanged.
                val locator = if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(
                        node = locatorNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: "+locatorNode)
                }
                return FetchPositionFromLocator(
                    locator = locator,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // The locator is written unconditionally because the non-null type guarantees a value.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }

    /**
     * Combines an integer, a nullable locator and a required options object. The locator key must
     * be present on input even when its value is null.
     */
    class FetchRectsForVisibleContent(
        val visiblePageIndex: Int,
        val locator: SimpleLocatorData?,
        val options: VisibleContentRectsOptions,
    ) : ViewOutgoingRequest(
        type = "IViewFetchRectsForVisibleContentRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): FetchRectsForVisibleContent {
                // The three properties are checked in declaration order, so input missing several
                // of them reports only the first, visiblePageIndex.
                val visiblePageIndexNode = node.get("visiblePageIndex")
                if (visiblePageIndexNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'visiblePageIndex'")
                }
                // Same asInt leniency as in FetchLocatorFromPageIndex: {"visiblePageIndex":"2"}
                // yields 2, and {"visiblePageIndex":null} yields 0 without throwing.
                val visiblePageIndex = visiblePageIndexNode.asInt()
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'locator'")
                }
                // Unlike the optional animationOptions fields, this nullable value must appear. A
                // missing key throws, a JSON null becomes null, and an object is parsed.
                val locator = if (locatorNode.isNull) {
                    null
                }
                else if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(
                        node = locatorNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: "+locatorNode)
                }
                val optionsNode = node.get("options")
                if (optionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'options'")
                }
                // options has no null branch, so a JSON null here throws even though the locator
                // next to it may be null.
                val options = if (optionsNode is ObjectNode) {
                    VisibleContentRectsOptions.parse(
                        node = optionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsOptions. Actual: "+optionsNode)
                }
                return FetchRectsForVisibleContent(
                    visiblePageIndex = visiblePageIndex,
                    locator = locator,
                    options = options,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // Fields are written in declaration order. parse looks each one up by name, so it
            // accepts them in any order.
            generator.writeFieldName("visiblePageIndex")
            generator.writeNumber(visiblePageIndex)
            if (locator != null) {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                locator.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            } else {
                // An explicit null is written so the output still contains the locator key that
                // parse requires.
                generator.writeNullField("locator")
            }
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }

    /**
     * Holds one required options object. parse and serialize mirror each other field for field.
     */
    class FocusOnReadingPosition(
        val options: FocusOnReadingPositionOptions,
    ) : ViewOutgoingRequest(
        type = "IViewFocusOnReadingPositionRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): FocusOnReadingPosition {
                val optionsNode = node.get("options")
                if (optionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FocusOnReadingPosition: 'options'")
                }
                // A JSON null is not an ObjectNode, so it is rejected along with every other
                // non-object value.
                val options = if (optionsNode is ObjectNode) {
                    FocusOnReadingPositionOptions.parse(
                        node = optionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing FocusOnReadingPositionOptions. Actual: "+optionsNode)
                }
                return FocusOnReadingPosition(
                    options = options,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // The nested serialize writes only members, so the start/end pair around it produces
            // the object that parse expects under "options".
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }

    /**
     * Holds two required nested objects. parse checks locator before options, so input missing
     * both reports only locator.
     */
    class GoTo(
        val locator: SimpleLocatorData,
        val options: ReaderViewGotoOptions,
    ) : ViewOutgoingRequest(
        type = "IViewGoToRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): GoTo {
                val locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing GoTo: 'locator'")
                }
                val locator = if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(
                        node = locatorNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: "+locatorNode)
                }
                // The options check runs only after locator has been fully parsed, so an
                // IOException from SimpleLocatorData.parse comes before any check on options.
                val optionsNode = node.get("options")
                if (optionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing GoTo: 'options'")
                }
                val options = if (optionsNode is ObjectNode) {
                    ReaderViewGotoOptions.parse(
                        node = optionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewGotoOptions. Actual: "+optionsNode)
                }
                return GoTo(
                    locator = locator,
                    options = options,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // Each nested object is closed before the next field name is written. Writing
            // "options" while the locator object was still open would place it inside locator.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(
                generator = generator,
            )
            generator.writeEndObject()
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }

    /**
     * Carries no fields; its type string alone tells it apart from the other requests.
     */
    class GoToStart : ViewOutgoingRequest(
        type = "IViewGoToStartRequest",
    ) {
        companion object {
            /**
             * The node is ignored, so any object, with or without extra properties, yields a new
             * GoToStart. Each call returns a fresh instance.
             */
            fun parse(
                node: ObjectNode,
            ): GoToStart {
                return GoToStart()
            }
        }

        /**
         * This override adds nothing beyond the base call, so the output holds only what the base
         * writes.
         */
        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
        }
    }

    /**
     * Like GoToStart, this request has no fields and its parse ignores the node.
     */
    class Next : ViewOutgoingRequest(
        type = "IViewNextRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): Next {
                // No property is read, so unexpected properties in the node never cause an error.
                return Next()
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
        }
    }

    /**
     * Same shape as Next, with only the type string differing.
     */
    class Previous : ViewOutgoingRequest(
        type = "IViewPreviousRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): Previous {
                // Returns a new instance on every call; no instance is shared.
                return Previous()
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
        }
    }

    /**
     * The constructor default lets callers build it with no arguments. Its only field is optional.
     */
    class RemoveActiveTransform(
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest(
        type = "IViewRemoveActiveTransformRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): RemoveActiveTransform {
                // A missing key gives null, but a JSON null throws. For example, {} parses to
                // RemoveActiveTransform(null), while {"animationOptions":null} fails.
                val animationOptionsNode = node.get("animationOptions")
                val animationOptions = if (animationOptionsNode != null) {
                    if (animationOptionsNode is ObjectNode) {
                        TransformAnimationOptions.parse(
                            node = animationOptionsNode,
                        )
                    }
                    else {
                        throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: "+animationOptionsNode)
                    }
                } else {
                    null
                }
                return RemoveActiveTransform(
                    animationOptions = animationOptions,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // With no animation options, the output holds only what the base writes, which parse
            // reads back as null.
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            }
        }
    }

    /**
     * length is a ViewportPoint and is sent as a required nested object, not as a plain number.
     */
    class ScrollBy(
        val length: ViewportPoint,
    ) : ViewOutgoingRequest(
        type = "IViewScrollByRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): ScrollBy {
                val lengthNode = node.get("length")
                if (lengthNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ScrollBy: 'length'")
                }
                // Only an object reaches ViewportPoint.parse. A number, a string or a JSON null
                // for length throws.
                val length = if (lengthNode is ObjectNode) {
                    ViewportPoint.parse(
                        node = lengthNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: "+lengthNode)
                }
                return ScrollBy(
                    length = length,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // Nested the same way as the other object fields, so ViewportPoint.serialize
            // contributes only the members inside the braces written here.
            generator.writeFieldName("length")
            generator.writeStartObject()
            length.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }

    /**
     * Three plain doubles plus optional animation options. All three numeric keys must be present
     * on input.
     */
    class ZoomToClientPosition(
        val clientX: Double,
        val clientY: Double,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest(
        type = "IViewZoomToClientPositionRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): ZoomToClientPosition {
                // Keys are checked in the order clientX, clientY, scale, then animationOptions, so
                // the first missing key is the one the error names.
                val clientXNode = node.get("clientX")
                if (clientXNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToClientPosition: 'clientX'")
                }
                // asDouble is lenient. Numbers are used as they are, numeric text such as "1.5" is
                // parsed, and non-numeric text or a JSON null becomes 0.0. So
                // {"clientX":null,"clientY":4,"scale":2} gives clientX 0.0 without an error.
                val clientX = clientXNode.asDouble()
                val clientYNode = node.get("clientY")
                if (clientYNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToClientPosition: 'clientY'")
                }
                val clientY = clientYNode.asDouble()
                val scaleNode = node.get("scale")
                if (scaleNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToClientPosition: 'scale'")
                }
                val scale = scaleNode.asDouble()
                val animationOptionsNode = node.get("animationOptions")
                // Same optional rule as ApplyTransform, with the null test written first: a
                // missing key yields null, while a present JSON null is not an ObjectNode and
                // throws.
                val animationOptions = if (animationOptionsNode == null) {
                    null
                }
                else if (animationOptionsNode is ObjectNode) {
                    TransformAnimationOptions.parse(
                        node = animationOptionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: "+animationOptionsNode)
                }
                return ZoomToClientPosition(
                    clientX = clientX,
                    clientY = clientY,
                    scale = scale,
                    animationOptions = animationOptions,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // Each double is written as a bare JSON number under its own field name, so parse
            // reads it back with asDouble.
            generator.writeFieldName("clientX")
            generator.writeNumber(clientX)
            generator.writeFieldName("clientY")
            generator.writeNumber(clientY)
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
            // Omitted when null, so the output never contains a JSON null that parse would reject.
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            }
        }
    }

    /**
     * The rect is required, but options is optional, with a constructor default of null. In
     * ZoomToPublicationViewportRect, options is required.
     */
    class ZoomToClientRect(
        val rect: ZoomRect,
        val options: TransformRectZoomOptions? = null,
    ) : ViewOutgoingRequest(
        type = "IViewZoomToClientRectRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): ZoomToClientRect {
                val rectNode = node.get("rect")
                if (rectNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToClientRect: 'rect'")
                }
                // Only an object reaches ZoomRect.parse; a JSON null or a scalar for rect throws.
                val rect = if (rectNode is ObjectNode) {
                    ZoomRect.parse(
                        node = rectNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing Rect. Actual: "+rectNode)
                }
                val optionsNode = node.get("options")
                // A missing options key yields null. A present key must hold an object, so a JSON
                // null throws.
                val options = if (optionsNode == null) {
                    null
                }
                else if (optionsNode is ObjectNode) {
                    TransformRectZoomOptions.parse(
                        node = optionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing TransformRectZoomOptions. Actual: "+optionsNode)
                }
                return ZoomToClientRect(
                    rect = rect,
                    options = options,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // The rect is always written as a nested object, and options follows only when it is
            // set.
            generator.writeFieldName("rect")
            generator.writeStartObject()
            rect.serialize(
                generator = generator,
            )
            generator.writeEndObject()
            // Leaving out a null options matches parse, which treats a missing key as null.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            }
        }
    }

    /**
     * Combines a nested event object, a scale and optional animation options.
     */
    class ZoomToEventPosition(
        val eventData: MouseEngineEventData,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest(
        type = "IViewZoomToEventPositionRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): ZoomToEventPosition {
                // eventData is checked before scale, so input missing both reports eventData.
                val eventDataNode = node.get("eventData")
                if (eventDataNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToEventPosition: 'eventData'")
                }
                val eventData = if (eventDataNode is ObjectNode) {
                    MouseEngineEventData.parse(
                        node = eventDataNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: "+eventDataNode)
                }
                val scaleNode = node.get("scale")
                if (scaleNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToEventPosition: 'scale'")
                }
                // asDouble turns a non-numeric or JSON-null scale into 0.0 instead of failing.
                // Only a missing scale key throws.
                val scale = scaleNode.asDouble()
                val animationOptionsNode = node.get("animationOptions")
                val animationOptions = if (animationOptionsNode == null) {
                    null
                }
                else if (animationOptionsNode is ObjectNode) {
                    TransformAnimationOptions.parse(
                        node = animationOptionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: "+animationOptionsNode)
                }
                return ZoomToEventPosition(
                    eventData = eventData,
                    scale = scale,
                    animationOptions = animationOptions,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // eventData is nested and closed before scale is written, so scale stays a member of
            // this request's object.
            generator.writeFieldName("eventData")
            generator.writeStartObject()
            eventData.serialize(
                generator = generator,
            )
            generator.writeEndObject()
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            }
        }
    }

    /**
     * x and y are each full ViewportPoint objects, not numbers, unlike clientX and clientY in
     * ZoomToClientPosition.
     */
    class ZoomToPublicationViewportPosition(
        val x: ViewportPoint,
        val y: ViewportPoint,
        val scale: Double,
        val animationOptions: TransformAnimationOptions? = null,
    ) : ViewOutgoingRequest(
        type = "IViewZoomToPublicationViewportPositionRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): ZoomToPublicationViewportPosition {
                val xNode = node.get("x")
                if (xNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportPosition: 'x'")
                }
                // x and y go through the same object check. A bare number such as {"x":10} throws
                // instead of being converted.
                val x = if (xNode is ObjectNode) {
                    ViewportPoint.parse(
                        node = xNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: "+xNode)
                }
                val yNode = node.get("y")
                if (yNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportPosition: 'y'")
                }
                val y = if (yNode is ObjectNode) {
                    ViewportPoint.parse(
                        node = yNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: "+yNode)
                }
                val scaleNode = node.get("scale")
                if (scaleNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportPosition: 'scale'")
                }
                // The same asDouble leniency as the other scale fields: "2" gives 2.0, and a JSON
                // null gives 0.0.
                val scale = scaleNode.asDouble()
                val animationOptionsNode = node.get("animationOptions")
                // A missing key yields null, and a JSON null throws.
                val animationOptions = if (animationOptionsNode == null) {
                    null
                }
                else if (animationOptionsNode is ObjectNode) {
                    TransformAnimationOptions.parse(
                        node = animationOptionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: "+animationOptionsNode)
                }
                return ZoomToPublicationViewportPosition(
                    x = x,
                    y = y,
                    scale = scale,
                    animationOptions = animationOptions,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            // x and y are each opened and closed before the next field name, keeping them as
            // sibling objects. Scale and the optional animation options follow.
            generator.writeFieldName("x")
            generator.writeStartObject()
            x.serialize(
                generator = generator,
            )
            generator.writeEndObject()
            generator.writeFieldName("y")
            generator.writeStartObject()
            y.serialize(
                generator = generator,
            )
            generator.writeEndObject()
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
            if (animationOptions != null) {
                generator.writeFieldName("animationOptions")
                generator.writeStartObject()
                animationOptions.serialize(
                    generator = generator,
                )
                generator.writeEndObject()
            }
        }
    }

    /**
     * All three fields are required and non-null. None has a constructor default, so every caller
     * must provide rect, unit and options.
     */
    class ZoomToPublicationViewportRect(
        val rect: ZoomRect,
        val unit: ZoomUnit,
        val options: TransformRectZoomOptions,
    ) : ViewOutgoingRequest(
        type = "IViewZoomToPublicationViewportRectRequest",
    ) {
        companion object {
            fun parse(
                node: ObjectNode,
            ): ZoomToPublicationViewportRect {
                val rectNode = node.get("rect")
                if (rectNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportRect: 'rect'")
                }
                // rect must be an object. Any other node, including a JSON null, throws before
                // unit is read.
                val rect = if (rectNode is ObjectNode) {
                    ZoomRect.parse(
                        node = rectNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing Rect. Actual: "+rectNode)
                }
                val unitNode = node.get("unit")
                if (unitNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportRect: 'unit'")
                }
                // unitNode is passed to ZoomUnit.parse without an ObjectNode check, so
                // ZoomUnit.parse alone decides whether this node's type, including a JSON null, is
                // accepted or rejected.
                val unit = ZoomUnit.parse(
                    node = unitNode,
                )
                val optionsNode = node.get("options")
                if (optionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToPublicationViewportRect: 'options'")
                }
                // options is required here, so both a missing key and a JSON null throw.
                val options = if (optionsNode is ObjectNode) {
                    TransformRectZoomOptions.parse(
                        node = optionsNode,
                    )
                }
                else {
                    throw IOException("JsonParser: Expected an object when parsing TransformRectZoomOptions. Actual: "+optionsNode)
                }
                return ZoomToPublicationViewportRect(
                    rect = rect,
                    unit = unit,
                    options = options,
                )
            }
        }

        override fun serialize(
            generator: JsonGenerator,
        ) {
            super.serialize(
                generator = generator,
            )
            generator.writeFieldName("rect")
            generator.writeStartObject()
            rect.serialize(
                generator = generator,
            )
            generator.writeEndObject()
            // unit has no start/end object around it. After writeFieldName, Jackson requires
            // exactly one value next, so ZoomUnit.serialize must write that single value itself,
            // not object members.
            generator.writeFieldName("unit")
            unit.serialize(
                generator = generator,
            )
            // options is written last and unconditionally, because the non-null type always
            // supplies it.
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(
                generator = generator,
            )
            generator.writeEndObject()
        }
    }
}
