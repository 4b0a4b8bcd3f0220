/*
 * Defines the outgoing annotation-layer messages as a sealed hierarchy. Each variant carries a
 * layerId and its own payload, and passes a fixed type string to NativeBridgeMessage. Each
 * companion parse reads a Jackson ObjectNode key by key, ignores keys it does not know, and throws
 * IOException when a required key is absent or a nested value is not an object. Each serialize
 * override first calls super.serialize, so whatever the base class writes comes before the
 * variant's fields. It then writes field names without opening an object, so the caller must open
 * and close the enclosing JSON object around it. Nested types such as ViewAnnotationDef,
 * ReaderViewAnnotationOptions and ReaderViewAnnotationLayerOptions follow the same parse and
 * serialize pairing.
 */
package com.telnetro.nativebridge.message.annotationlayer

import serialization.JsonFieldWriter
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The constructor's type string is the only per-variant value handed to NativeBridgeMessage.
 * Because the class is sealed, every variant is declared here, so a `when` over this type can be
 * exhaustive.
 */
sealed class AnnotationLayerOutgoingNotification(type: String) :
    NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries the definitions of annotations to create on one layer. The list keeps its order
     * through both parse and serialize.
     */
    class CreateViewAnnotations(
        public val layerId: Int,
        public val viewAnnotationDefs: List<ViewAnnotationDef>
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerCreateViewAnnotationsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): CreateViewAnnotations {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    // asInt converts rather than validates. An explicit JSON null or a non-numeric
                    // string such as "abc" reaches this branch and yields 0. Only a key that is
                    // wholly absent raises the missing-property error, and the same holds for
                    // every asInt call in this file.
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing CreateViewAnnotations: 'layerId'"
                    )
                }
                val viewAnnotationDefs: List<ViewAnnotationDef>
                val viewAnnotationDefsNode = objectNode.get("viewAnnotationDefs")
                if (viewAnnotationDefsNode != null) {
                    // elements() does not require an array. For a JSON null or a scalar it yields
                    // nothing, which gives an empty list. For an object it iterates the field
                    // values, and each of those must itself be an object.
                    val elements = viewAnnotationDefsNode.elements()
                    val values = mutableListOf<ViewAnnotationDef>()
                    while(elements.hasNext()) {
                        val node = elements.next()
                        // A null array element arrives as a NullNode, not a Kotlin null, so it
                        // fails the ObjectNode test. One bad element aborts the whole parse and
                        // discards the entries already collected.
                        if (node != null && node is ObjectNode) {
                            values.add(ViewAnnotationDef.parse(node))
                        } else {
                            throw IOException(
                                "JsonParser: Expected an object when parsing ViewAnnotationDef. Actual: ${node}"
                            )
                        }
                    }
                    // The mutable list is stored through the read-only List type, so the message
                    // exposes no add or remove.
                    viewAnnotationDefs = values
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing CreateViewAnnotations: 'viewAnnotationDefs'"
                    )
                }

                return CreateViewAnnotations(
                    layerId,
                    viewAnnotationDefs
                )
            }
        }

        /**
         * Writes layerId and then viewAnnotationDefs into an object that the caller has already
         * opened.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            // serialize 'viewAnnotationDefs'
            generator.writeFieldName("viewAnnotationDefs")
            generator.writeStartArray()
            for (value in viewAnnotationDefs) {
                // ViewAnnotationDef.serialize writes only its fields, so each element is wrapped
                // in its own start and end object here. For example, two defs produce an array of
                // two objects.
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }

            generator.writeEndArray()
        }
    }

    /**
     * Names only the layer whose annotations are all removed. parse reads layerId and nothing
     * else.
     */
    class DestroyAllViewAnnotations(
        public val layerId: Int
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyAllViewAnnotationsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): DestroyAllViewAnnotations {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing DestroyAllViewAnnotations: 'layerId'"
                    )
                }

                return DestroyAllViewAnnotations(
                    layerId
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }
    }

    /**
     * Identifies a single annotation by the pair of layerId and viewAnnotationId, and parse
     * requires both.
     */
    class DestroyViewAnnotation(
        public val layerId: Int,
        public val viewAnnotationId: Int
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyViewAnnotationNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): DestroyViewAnnotation {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing DestroyViewAnnotation: 'layerId'"
                    )
                }
                val viewAnnotationId: Int
                val viewAnnotationIdNode = objectNode.get("viewAnnotationId")
                if (viewAnnotationIdNode != null) {
                    // As with layerId, a null or non-numeric id becomes 0 rather than an error.
                    viewAnnotationId = viewAnnotationIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing DestroyViewAnnotation: 'viewAnnotationId'"
                    )
                }

                return DestroyViewAnnotation(
                    layerId,
                    viewAnnotationId
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            // serialize 'viewAnnotationId'
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)
        }
    }

    /**
     * Carries the options applied by default to annotations on one layer. The options object is
     * required and cannot be null.
     */
    class SetDefaultViewAnnotationOptions(
        public val layerId: Int,
        public val defaultViewAnnotationOptions: ReaderViewAnnotationOptions
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetDefaultViewAnnotationOptionsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): SetDefaultViewAnnotationOptions {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'layerId'"
                    )
                }
                val defaultViewAnnotationOptions: ReaderViewAnnotationOptions
                val defaultViewAnnotationOptionsNode = objectNode.get("defaultViewAnnotationOptions")
                if (defaultViewAnnotationOptionsNode != null) {
                    // A JSON null here is a NullNode, not an ObjectNode, so it is rejected with
                    // the "Expected an object" error. SetViewAnnotationOptions treats an explicit
                    // null differently.
                    if (defaultViewAnnotationOptionsNode is ObjectNode) {
                        defaultViewAnnotationOptions = ReaderViewAnnotationOptions.parse(defaultViewAnnotationOptionsNode)
                    } else {
                        throw IOException(
                            "JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: ${defaultViewAnnotationOptionsNode}"
                        )
                    }
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'defaultViewAnnotationOptions'"
                    )
                }

                return SetDefaultViewAnnotationOptions(
                    layerId,
                    defaultViewAnnotationOptions
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            // The helper receives layerId and the name of the following field, in place of the
            // writeNumber that other variants use. The writeEndObject below has no
            // writeStartObject in this method. These three calls must stay together and in this
            // order for the braces in the output to balance.
            JsonFieldWriter.writeIntAndStartObjectField(generator, layerId, "defaultViewAnnotationOptions")
            // serialize 'defaultViewAnnotationOptions'
            defaultViewAnnotationOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * Carries the options for the layer itself, as opposed to the per-annotation options set by
     * the neighbouring variants.
     */
    class SetLayerOptions(
        public val layerId: Int,
        public val layerOptions: ReaderViewAnnotationLayerOptions
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetLayerOptionsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): SetLayerOptions {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetLayerOptions: 'layerId'"
                    )
                }
                val layerOptions: ReaderViewAnnotationLayerOptions
                val layerOptionsNode = objectNode.get("layerOptions")
                if (layerOptionsNode != null) {
                    // Non-object values, JSON null included, are rejected here, just as in
                    // SetDefaultViewAnnotationOptions.
                    if (layerOptionsNode is ObjectNode) {
                        layerOptions = ReaderViewAnnotationLayerOptions.parse(layerOptionsNode)
                    } else {
                        throw IOException(
                            "JsonParser: Expected an object when parsing ReaderViewAnnotationLayerOptions. Actual: ${layerOptionsNode}"
                        )
                    }
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetLayerOptions: 'layerOptions'"
                    )
                }

                return SetLayerOptions(
                    layerId,
                    layerOptions
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            // Uses the same helper pattern as SetDefaultViewAnnotationOptions. The writeEndObject
            // below depends on this call, so the two must be changed together.
            JsonFieldWriter.writeIntAndStartObjectField(generator, layerId, "layerOptions")
            // serialize 'layerOptions'
            layerOptions.serialize(generator)
            generator.writeEndObject()
        }
    }

    /**
     * viewAnnotationOptions is nullable, but its key is still required. parse accepts an explicit
     * null and serialize writes one, so an absent key and a null value are not interchangeable.
     */
    class SetViewAnnotationOptions(
        public val layerId: Int,
        public val viewAnnotationId: Int,
        public val viewAnnotationOptions: ReaderViewAnnotationOptions?
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetViewAnnotationOptionsNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): SetViewAnnotationOptions {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetViewAnnotationOptions: 'layerId'"
                    )
                }
                val viewAnnotationId: Int
                val viewAnnotationIdNode = objectNode.get("viewAnnotationId")
                if (viewAnnotationIdNode != null) {
                    viewAnnotationId = viewAnnotationIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationId'"
                    )
                }
                val viewAnnotationOptions: ReaderViewAnnotationOptions?
                val viewAnnotationOptionsNode = objectNode.get("viewAnnotationOptions")
                if (viewAnnotationOptionsNode != null) {
                    // isNull is tested before the ObjectNode check so that a JSON null becomes a
                    // Kotlin null rather than hitting the "Expected an object" error.
                    if (viewAnnotationOptionsNode.isNull) {
                        viewAnnotationOptions = null
                    } else if (viewAnnotationOptionsNode is ObjectNode) {
                        viewAnnotationOptions = ReaderViewAnnotationOptions.parse(viewAnnotationOptionsNode)
                    } else {
                        throw IOException(
                            "JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: ${viewAnnotationOptionsNode}"
                        )
                    }
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationOptions'"
                    )
                }

                return SetViewAnnotationOptions(
                    layerId,
                    viewAnnotationId,
                    viewAnnotationOptions
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            // serialize 'viewAnnotationId'
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)
            // serialize 'viewAnnotationOptions'
            if (viewAnnotationOptions != null) {
                generator.writeFieldName("viewAnnotationOptions")
                generator.writeStartObject()
                viewAnnotationOptions.serialize(generator)
                generator.writeEndObject()
            } else {
                // A null value is written as an explicit null field rather than omitted. This
                // keeps the output acceptable to parse, which throws when the key is missing.
                generator.writeNullField("viewAnnotationOptions")
            }
        }
    }

    /**
     * Shows or hides one layer.
     */
    class SetVisible(
        public val layerId: Int,
        public val visible: Boolean
    ): AnnotationLayerOutgoingNotification("IAnnotationLayerSetVisibleNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(objectNode: ObjectNode): SetVisible {
                val layerId: Int
                val layerIdNode = objectNode.get("layerId")
                if (layerIdNode != null) {
                    layerId = layerIdNode.asInt()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetVisible: 'layerId'"
                    )
                }
                val visible: Boolean
                val visibleNode = objectNode.get("visible")
                if (visibleNode != null) {
                    // asBoolean converts rather than validates. The string "true" and non-zero
                    // numbers give true, while null, other strings and 0 give false, so a
                    // malformed value quietly becomes false.
                    visible = visibleNode.asBoolean()
                } else {
                    throw IOException(
                        "JsonParser: Property missing when parsing SetVisible: 'visible'"
                    )
                }

                return SetVisible(
                    layerId,
                    visible
                )
            }
        }

        /**
         * Writes layerId and then visible, as plain scalar fields in the caller's open object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // serialize 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
            // serialize 'visible'
            generator.writeFieldName("visible")
            generator.writeBoolean(visible)
        }
    }

}
