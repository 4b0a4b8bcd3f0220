/*
 * Lists the publication formats, each written to JSON as its bare string value.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator

/**
 * Publication Format type value
 */
enum class PublicationFormat(
    public val value: String
) {


    EPUB("EPUB"),



    PDF("PDF"),



    WP("WP");

    /**
     * Emits only the string, so the caller must write the field name first, as
     * PublicationDescriptor does with "type".
     */
    fun writeJson(jsonGen: JsonGenerator) {
        jsonGen.writeString(value)
    }

    public companion object {
        private val byName =
            lazy {
              val tmp = HashMap<String,PublicationFormat>()
              for(v in values()) {
                  tmp[v.value] = v
              }
              tmp
            }
    }
}
