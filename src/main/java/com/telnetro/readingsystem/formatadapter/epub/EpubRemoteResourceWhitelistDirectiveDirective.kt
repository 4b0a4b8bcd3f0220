/*
 * Lists directive names in the style of Content Security Policy source directives, whose wire text
 * is lowercase and hyphenated rather than the constant name. serialize emits that text, and parse
 * maps node text back through a lazily built lookup keyed by it.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

@Suppress("EnumEntryName", "unused")
enum class EpubRemoteResourceWhitelistDirectiveDirective(val value: String) {
    DEFAULT_SRC("default-src"),
    SCRIPT_SRC("script-src"),
    STYLE_SRC("style-src"),
    IMG_SRC("img-src"),
    CONNECT_SRC("connect-src"),
    FONT_SRC("font-src"),
    OBJECT_SRC("object-src"),
    MEDIA_SRC("media-src"),
    CHILD_SRC("child-src"),
    FRAME_SRC("frame-src");

    @Suppress("unused")
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, EpubRemoteResourceWhitelistDirectiveDirective> by lazy {
            values().associateBy { value -> value.value }
        }

        @Suppress("unused")
        @Throws(IOException::class)
        fun parse(node: JsonNode): EpubRemoteResourceWhitelistDirectiveDirective {
            // Lookup is by wire text, not by constant name: "img-src" gives IMG_SRC, while
            // "IMG_SRC" or "img_src" throws IOException.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourceWhitelistDirectiveDirective: '$node'")
        }
    }
}
