package pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options of a PDF publication: the size in bytes of the chunks the engine reads the PDF file in.
 * Null leaves the engine's default; serialize leaves it out.
 */
data class PdfPublicationOptions(
    val chunkSize: Int? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Left out when null, so parsing the written object gives null back.
        if (chunkSize != null) generator.writeNumberField("chunkSize", chunkSize)
    }

    companion object {
        /**
         * chunkSize is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PdfPublicationOptions {
            return PdfPublicationOptions(
                chunkSize = node.get("chunkSize")?.takeUnless { it.isNull }?.asInt(),
            )
        }
    }
}
