/*
 * Maps the preferred synthetic spread behavior to and from a JSON string equal to the constant's
 * value.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

/**
 * Publication preferred synthetic spread behavior
 */
enum class SyntheticSpreadBehavior(
    public val value: String
) {


    NONE("NONE"),



    LANDSCAPE("LANDSCAPE"),



    BOTH("BOTH"),



    AUTO("AUTO");

    fun writeTo(jsonGen: JsonGenerator) {
        jsonGen.writeString(value)
    }

    public companion object {
        /**
         * Keyed by value strings and filled once on the first parse; LANDSCAPE and AUTO here are
         * separate from PublicationOrientation's constants of the same name.
         */
        private val byName =
            lazy {
              val tmp = HashMap<String,SyntheticSpreadBehavior>()
              for(v in values()) {
                  tmp[v.value] = v
              }
              tmp
            }

        fun parse(input: JsonNode): SyntheticSpreadBehavior =
            byName.value[input.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyntheticSpreadBehavior: '" + input + "'")
    }
}
