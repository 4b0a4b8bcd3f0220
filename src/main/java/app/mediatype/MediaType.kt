package app.mediatype

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 *  Media types of common web formats, each backed by its MIME string.
 *
 *  The MIME string is available through [value]; it is what [writeTo]
 *  writes and what [PARSER.parse] looks up.
 *
 *  ### MediaType
 *  - [APPLICATION_EPUB_ZIP]
 *  - [APPLICATION_HTML]
 *  - [APPLICATION_LPF_ZIP]
 *  - [APPLICATION_NCX]
 *  - [APPLICATION_OPF_PACKAGE]
 *  - [APPLICATION_PDF]
 *  - [APPLICATION_SMIL]
 *  - [APPLICATION_XHTML]
 *  - [APPLICATION_VND_MS_OPENTYPE]
 *  - [APPLICATION_XML]
 *  - [APPLICATION_ZIP]
 *
 *  - [AUDIO_AAC]
 *  - [AUDIO_MPEG]
 *  - [AUDIO_MP4]
 *  - [AUDIO_OGG]
 *  - [AUDIO_WEBM]
 *  - [AUDIO_WAV]
 *  - [AUDIO_WAVE]
 *
 *  - [FONT_OTF]
 *  - [FONT_TTF]
 *  - [FONT_WOFF]
 *  - [FONT_WOFF2]
 *
 *  - [IMAGE_BMP]
 *  - [IMAGE_PNG]
 *  - [IMAGE_JPEG]
 *  - [IMAGE_SVG]
 *  - [IMAGE_GIF]
 *
 *  - [TEXT_CSS]
 *  - [TEXT_JAVASCRIPT]
 *  - [TEXT_HTML]
 *
 *  - [VIDEO_MP4]
 *  - [VIDEO_WEBM]
 *
 *  ### MediaType Categories
 *
 *  - [MediaTypeCategory.FONT]
 *  - [MediaTypeCategory.IMAGE]
 *  - [MediaTypeCategory.VIDEO]
 *  - [MediaTypeCategory.AUDIO]
 */
enum class MediaType(
    val value: String
) {
    /**
     * Each value is the exact MIME string used for lookup, so two constants must never share a
     * string or the later one replaces the earlier in the parse map.
     */
    APPLICATION_EPUB_ZIP("application/epub+zip"),
    APPLICATION_HTML("application/html"),
    APPLICATION_LPF_ZIP("application/lpf+zip"),
    APPLICATION_NCX("application/x-dtbncx+xml"),
    APPLICATION_OPF_PACKAGE("application/oebps-package+xml"),
    APPLICATION_PDF("application/pdf"),
    APPLICATION_SMIL("application/smil+xml"),
    APPLICATION_XHTML("application/xhtml+xml"),
    APPLICATION_VND_MS_OPENTYPE("application/vnd.ms-opentype"),
    APPLICATION_XML("application/xml"),
    APPLICATION_ZIP("application/zip"),
    AUDIO_AAC("audio/aac"),
    AUDIO_MPEG("audio/mpeg"),
    AUDIO_MP4("audio/mp4"),
    AUDIO_OGG("audio/ogg"),
    AUDIO_WEBM("audio/webm"),
    /**
     * WAV and WAVE are separate constants because both spellings can appear in input, and parse
     * matches strings exactly.
     */
    AUDIO_WAV("audio/wav"),
    AUDIO_WAVE("audio/wave"),
    FONT_OTF("font/opentype"),
    FONT_TTF("font/truetype"),
    FONT_WOFF("font/woff"),
    FONT_WOFF2("font/woff2"),
    IMAGE_BMP("image/bmp"),
    IMAGE_PNG("image/png"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_SVG("image/svg+xml"),
    IMAGE_GIF("image/gif"),
    TEXT_CSS("text/css"),
    TEXT_JAVASCRIPT("text/javascript"),
    TEXT_HTML("text/html"),
    VIDEO_MP4("video/mp4"),
    VIDEO_WEBM("video/webm");

    /**
     * Writes only the MIME string, so it round-trips through parse; writing the enum name instead
     * would break reading it back.
     */
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
    companion object PARSER {
        /**
         * Built once on first parse; associateBy keeps the last entry when keys collide.
         */
        private val lookup = lazy {
            values().associateBy { it.value }
        }

        /**
         * Matching is exact and case-sensitive, so "Image/PNG" or "image/png; q=1" fails. A JSON
         * null or object gives text that is not a key, so it throws rather than returning null.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode): MediaType =
            lookup.value[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for MediaType: '$node'")
    }
}
