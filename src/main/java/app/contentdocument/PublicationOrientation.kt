/*
 * Maps publication orientation to and from a JSON string whose text equals the constant's value.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * Intended orientation of a publication
 */
enum class PublicationOrientation(
    public val value: String
) {


    LANDSCAPE("LANDSCAPE"),



    PORTRAIT("PORTRAIT"),



    AUTO("AUTO");

    fun writeTo(jsonGen: JsonGenerator) {
        jsonGen.writeString(value)
    }

    public companion object {
        private val byName =
            lazy {
              val tmp = HashMap<String,PublicationOrientation>()
              for(v in values()) {
                  tmp[v.value] = v
              }
              tmp
            }

        /**
         * Matching against byName, which is built on first use, is exact and case-sensitive:
         * "portrait" throws IOException, and so does a number node 1, whose text is "1".
         */
        fun parse(input: JsonNode): PublicationOrientation =
            byName.value[input.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationOrientation: '" + input + "'")
    }
}
