package com.telnetro.readingsystem.formatadapter.epub

import app.contentdocument.SyntheticSpreadBehavior
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.telnetro.readingsystem.base.TextAlignment
import java.io.IOException

/**
 * How an EPUB reader publication is prepared and shown. A null field leaves the engine's default; serialize
 * leaves it out.
 *
 * @param allowScriptedContent Whether scripts in the content documents run.
 * @param customStylesheet CSS added to every content document.
 * @param defaultLanguage Language assumed for content that declares none.
 * @param documentBreakMode Where each content document starts (a page, or a left or right page).
 * @param hyphenate Whether text is hyphenated.
 * @param ignoreEmbeddedFonts Whether fonts embedded in the publication are ignored.
 * @param imageMaxHeightPercent Largest image height, in percent of the page height.
 * @param lazyLoadImages Whether images load only when their page is near.
 * @param pageCountEstimationAlgorithm How the page count is estimated before the documents are laid out.
 * @param pageCountEstimationCharactersPerPage Characters per page for the CHARACTERS estimation.
 * @param preloadNextDocument Whether the next content document is loaded ahead.
 * @param remoteResourcePolicy Which resources outside the publication may be loaded.
 * @param rubyTextScale Scale of ruby annotation text.
 * @param scriptTimeoutMs Longest time a script may run, in milliseconds.
 * @param syntheticSpread When two pages are shown side by side.
 * @param textAlignment Alignment of body text.
 * @param textClipboardOptions What copying text does.
 * @param textSelectionColor CSS colour of the text selection.
 * @param textSelectionEnabled Whether text can be selected.
 * @param defaultLocatorUrl The reader publication's default locator URL; the publication keeps its
 *   own and does not take a different one from new options.
 */
data class EpubReaderPublicationOptions(
    val allowScriptedContent: Boolean? = null,
    val customStylesheet: String? = null,
    val defaultLanguage: String? = null,
    val documentBreakMode: ForcedBreakMode? = null,
    val hyphenate: Boolean? = null,
    val ignoreEmbeddedFonts: Boolean? = null,
    val imageMaxHeightPercent: Double? = null,
    val lazyLoadImages: Boolean? = null,
    val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithmType? = null,
    val pageCountEstimationCharactersPerPage: Int? = null,
    val preloadNextDocument: Boolean? = null,
    val remoteResourcePolicy: EpubRemoteResourcePolicyType? = null,
    val rubyTextScale: Double? = null,
    val scriptTimeoutMs: Int? = null,
    val syntheticSpread: SyntheticSpreadBehavior? = null,
    val textAlignment: TextAlignment? = null,
    val textClipboardOptions: ReaderPublicationClipboardOptions? = null,
    val textSelectionColor: String? = null,
    val textSelectionEnabled: Boolean? = null,
    val defaultLocatorUrl: String? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null field is left out rather than written as JSON null, so the receiver keeps its
        // default.
        if (allowScriptedContent != null) generator.writeBooleanField("allowScriptedContent", allowScriptedContent)
        if (customStylesheet != null) generator.writeStringField("customStylesheet", customStylesheet)
        if (defaultLanguage != null) generator.writeStringField("defaultLanguage", defaultLanguage)
        if (documentBreakMode != null) {
            generator.writeFieldName("documentBreakMode")
            documentBreakMode.serialize(generator)
        }
        if (hyphenate != null) generator.writeBooleanField("hyphenate", hyphenate)
        if (ignoreEmbeddedFonts != null) generator.writeBooleanField("ignoreEmbeddedFonts", ignoreEmbeddedFonts)
        // Percent of the page height: 50.0 limits an image to half the page.
        if (imageMaxHeightPercent != null) generator.writeNumberField("imageMaxHeightPercent", imageMaxHeightPercent)
        if (lazyLoadImages != null) generator.writeBooleanField("lazyLoadImages", lazyLoadImages)
        if (pageCountEstimationAlgorithm != null) {
            generator.writeFieldName("pageCountEstimationAlgorithm")
            pageCountEstimationAlgorithm.serialize(generator)
        }
        // Only used by the CHARACTERS estimation: at 1500, a document of 12000 characters counts
        // as about 8 pages.
        if (pageCountEstimationCharactersPerPage != null) generator.writeNumberField("pageCountEstimationCharactersPerPage", pageCountEstimationCharactersPerPage)
        if (preloadNextDocument != null) generator.writeBooleanField("preloadNextDocument", preloadNextDocument)
        if (remoteResourcePolicy != null) {
            generator.writeFieldName("remoteResourcePolicy")
            remoteResourcePolicy.serialize(generator)
        }
        if (rubyTextScale != null) generator.writeNumberField("rubyTextScale", rubyTextScale)
        // Milliseconds: 5000 lets a script run for five seconds.
        if (scriptTimeoutMs != null) generator.writeNumberField("scriptTimeoutMs", scriptTimeoutMs)
        if (syntheticSpread != null) {
            generator.writeFieldName("syntheticSpread")
            // SyntheticSpreadBehavior writes its value with writeTo, not serialize, but it still
            // has to follow the field name written here.
            syntheticSpread.writeTo(generator)
        }
        if (textAlignment != null) {
            generator.writeFieldName("textAlignment")
            textAlignment.serialize(generator)
        }
        if (textClipboardOptions != null) {
            generator.writeFieldName("textClipboardOptions")
            // The clipboard options are wrapped in their own object because parse accepts this
            // property only as an ObjectNode.
            generator.writeStartObject()
            textClipboardOptions.serialize(generator)
            generator.writeEndObject()
        }
        if (textSelectionColor != null) generator.writeStringField("textSelectionColor", textSelectionColor)
        if (textSelectionEnabled != null) generator.writeBooleanField("textSelectionEnabled", textSelectionEnabled)
        // Written whenever it is set, even though the publication keeps its own URL when new
        // options carry a different one.
        if (defaultLocatorUrl != null) generator.writeStringField("defaultLocatorUrl", defaultLocatorUrl)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null. An object
         * property must be an object, and an enum value must be known.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubReaderPublicationOptions {
            // Parsed ahead of the constructor so a non-object, such as a string or an array,
            // throws rather than becoming null.
            val textClipboardOptions = node.get("textClipboardOptions")?.takeUnless { it.isNull }?.let {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $it")
                ReaderPublicationClipboardOptions.parse(it)
            }
            // takeUnless makes a JSON null count as absent; without it asBoolean gives false,
            // asInt 0 and asText the string "null". Other wrong types are coerced, not rejected:
            // "12" as scriptTimeoutMs gives 12, "abc" gives 0.
            return EpubReaderPublicationOptions(
                allowScriptedContent = node.get("allowScriptedContent")?.takeUnless { it.isNull }?.asBoolean(),
                customStylesheet = node.get("customStylesheet")?.takeUnless { it.isNull }?.asText(),
                defaultLanguage = node.get("defaultLanguage")?.takeUnless { it.isNull }?.asText(),
                documentBreakMode = node.get("documentBreakMode")?.takeUnless { it.isNull }?.let { ForcedBreakMode.parse(it) },
                hyphenate = node.get("hyphenate")?.takeUnless { it.isNull }?.asBoolean(),
                ignoreEmbeddedFonts = node.get("ignoreEmbeddedFonts")?.takeUnless { it.isNull }?.asBoolean(),
                imageMaxHeightPercent = node.get("imageMaxHeightPercent")?.takeUnless { it.isNull }?.asDouble(),
                lazyLoadImages = node.get("lazyLoadImages")?.takeUnless { it.isNull }?.asBoolean(),
                pageCountEstimationAlgorithm = node.get("pageCountEstimationAlgorithm")?.takeUnless { it.isNull }?.let { EpubPageCountEstimationAlgorithmType.parse(it) },
                pageCountEstimationCharactersPerPage = node.get("pageCountEstimationCharactersPerPage")?.takeUnless { it.isNull }?.asInt(),
                preloadNextDocument = node.get("preloadNextDocument")?.takeUnless { it.isNull }?.asBoolean(),
                remoteResourcePolicy = node.get("remoteResourcePolicy")?.takeUnless { it.isNull }?.let { EpubRemoteResourcePolicyType.parse(it) },
                rubyTextScale = node.get("rubyTextScale")?.takeUnless { it.isNull }?.asDouble(),
                scriptTimeoutMs = node.get("scriptTimeoutMs")?.takeUnless { it.isNull }?.asInt(),
                syntheticSpread = node.get("syntheticSpread")?.takeUnless { it.isNull }?.let { SyntheticSpreadBehavior.parse(it) },
                textAlignment = node.get("textAlignment")?.takeUnless { it.isNull }?.let { TextAlignment.parse(it) },
                textClipboardOptions = textClipboardOptions,
                textSelectionColor = node.get("textSelectionColor")?.takeUnless { it.isNull }?.asText(),
                textSelectionEnabled = node.get("textSelectionEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                defaultLocatorUrl = node.get("defaultLocatorUrl")?.takeUnless { it.isNull }?.asText(),
            )
        }
    }
}
