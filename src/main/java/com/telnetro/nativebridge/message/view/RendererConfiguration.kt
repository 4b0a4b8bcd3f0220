/*
 * Describes one renderer for the bridge and round-trips it through JSON, with one subclass per
 * RendererType. Each subclass binds its fixed type to the options class for that renderer.
 * serialize writes type and id through the base method and then nests the options object. The
 * companion parse on RendererConfiguration reads "type" and dispatches to the matching subclass
 * parse, which reads "id" and "options". So the subclass is chosen by the JSON type, not by the
 * shape of options.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One renderer as the view sees it: its kind (written as "type"), its id and its options. The
 * "type" field selects the subclass when parsing.
 */
sealed class RendererConfiguration(val type: RendererType, val id: Int) {
    /**
     * Writes "type" and "id"; subclasses add "options". Fields only, the caller writes the braces.
     */
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        // The field name is written here and its value by type.serialize.
        type.serialize(generator)
        generator.writeFieldName("id")
        generator.writeNumber(id)
    }

    /**
     * The constructor takes no type: RendererType.STACK is fixed here, so a Stack always
     * serializes as that type.
     */
    class Stack(id: Int, val options: StackRendererOptions) : RendererConfiguration(RendererType.STACK, id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            // The braces are written here around options.serialize, giving a nested "options"
            // object.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Stack {
                // Does not read "type": called directly on a node of another kind, it still builds
                // a Stack if id and options are present.
                val id = node["id"] ?: throw IOException("JsonParser: Property missing when parsing Stack: 'id'")
                // id is looked up before options, so a node missing both reports id; a JSON null
                // id is present and becomes 0 through asInt.
                val options = node["options"] ?: throw IOException("JsonParser: Property missing when parsing Stack: 'options'")
                // A null or non-object options value throws here, before the options parser sees
                // it.
                if (options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing StackRendererOptions. Actual: $options")
                }
                return Stack(id.asInt(), StackRendererOptions.parse(options))
            }
        }
    }

    /**
     * FlipBook, SinglePageSwipe, SpreadSwipe and SingleDocumentScroll repeat Stack's pattern with
     * their own type constant and options class.
     */
    class FlipBook(id: Int, val options: FlipBookRendererOptions) : RendererConfiguration(RendererType.FLIP_BOOK, id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FlipBook {
                val id = node["id"] ?: throw IOException("JsonParser: Property missing when parsing FlipBook: 'id'")
                val options = node["options"] ?: throw IOException("JsonParser: Property missing when parsing FlipBook: 'options'")
                if (options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FlipBookRendererOptions. Actual: $options")
                }
                return FlipBook(id.asInt(), FlipBookRendererOptions.parse(options))
            }
        }
    }

    class SinglePageSwipe(id: Int, val options: SinglePageSwipeRendererOptions) : RendererConfiguration(RendererType.SINGLE_PAGE_SWIPE, id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SinglePageSwipe {
                val id = node["id"] ?: throw IOException("JsonParser: Property missing when parsing SinglePageSwipe: 'id'")
                val options = node["options"] ?: throw IOException("JsonParser: Property missing when parsing SinglePageSwipe: 'options'")
                if (options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SinglePageSwipeRendererOptions. Actual: $options")
                }
                return SinglePageSwipe(id.asInt(), SinglePageSwipeRendererOptions.parse(options))
            }
        }
    }

    class SpreadSwipe(id: Int, val options: SpreadSwipeRendererOptions) : RendererConfiguration(RendererType.SPREAD_SWIPE, id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SpreadSwipe {
                val id = node["id"] ?: throw IOException("JsonParser: Property missing when parsing SpreadSwipe: 'id'")
                val options = node["options"] ?: throw IOException("JsonParser: Property missing when parsing SpreadSwipe: 'options'")
                if (options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SpreadSwipeRendererOptions. Actual: $options")
                }
                return SpreadSwipe(id.asInt(), SpreadSwipeRendererOptions.parse(options))
            }
        }
    }

    class SingleDocumentScroll(id: Int, val options: SingleDocumentScrollRendererOptions) : RendererConfiguration(RendererType.SINGLE_DOCUMENT_SCROLL, id) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SingleDocumentScroll {
                val id = node["id"] ?: throw IOException("JsonParser: Property missing when parsing SingleDocumentScroll: 'id'")
                val options = node["options"] ?: throw IOException("JsonParser: Property missing when parsing SingleDocumentScroll: 'options'")
                if (options !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SingleDocumentScrollRendererOptions. Actual: $options")
                }
                return SingleDocumentScroll(id.asInt(), SingleDocumentScrollRendererOptions.parse(options))
            }
        }
    }

    companion object {
        /**
         * Reads "type" first and hands the node to that subclass; an unknown type raises
         * IOException through RendererType.parse.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RendererConfiguration {
            // A missing type throws before any other field is read, so a node lacking both type
            // and id reports type.
            val type = node["type"] ?: throw IOException("JsonParser: Property missing when parsing RendererConfiguration: 'type'")
            // when is used as an expression with no else branch, so a new RendererType value will
            // not compile until a branch for it is added here.
            return when (RendererType.parse(type)) {
                // The whole node is passed on, so the chosen subclass parse reads id and options
                // from the same object.
                RendererType.STACK -> Stack.parse(node)
                RendererType.FLIP_BOOK -> FlipBook.parse(node)
                RendererType.SINGLE_PAGE_SWIPE -> SinglePageSwipe.parse(node)
                RendererType.SPREAD_SWIPE -> SpreadSwipe.parse(node)
                RendererType.SINGLE_DOCUMENT_SCROLL -> SingleDocumentScroll.parse(node)
            }
        }
    }
}
