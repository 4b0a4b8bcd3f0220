/*
 * Lists the kinds of metadata index, plain or per format, whose string value tags a
 * PublicationMetadataIndex in JSON.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Type value for [PublicationMetadataIndex]
 */
enum class PublicationMetadataType(
    public val value: String
) {


    EPUB_PUBLICATION_METADATA("EPUB_PUBLICATION_METADATA"),



    PUBLICATION_METADATA("PUBLICATION_METADATA"),



    PDF_PUBLICATION_METADATA("PDF_PUBLICATION_METADATA"),



    WP_PUBLICATION_METADATA("WP_PUBLICATION_METADATA");

    /**
     * Writes just the string value; PublicationMetadataIndex writes the "type" field name before
     * calling it.
     */
    fun writeJson(jsonGen: JsonGenerator) {
        jsonGen.writeString(value)
    }

    public companion object {
        private val byName =
            lazy {
              val tmp = HashMap<String,PublicationMetadataType>()
              for(v in values()) {
                  tmp[v.value] = v
              }
              tmp
            }
    }
}
