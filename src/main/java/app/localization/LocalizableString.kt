package app.localization

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A text of the publication's metadata.
 */
data class LocalizableString(
    val value: String,
) {

    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun writeJson(jsonGen: JsonGenerator) {
        // Writes the field only; the caller opens and closes the object.
        jsonGen.writeFieldName("value")
        jsonGen.writeString(value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): LocalizableString {
            // Only an absent property throws; any present node is read through asText.
            val value = node.get("value")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing LocalizableString: 'value'")
            return LocalizableString(value)
        }
    }
}
