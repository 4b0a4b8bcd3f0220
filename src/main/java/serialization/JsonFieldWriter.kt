package serialization

import com.fasterxml.jackson.core.JsonGenerator
import java.io.IOException

/**
 * Helper of the message serializers for an int field followed by an object field.
 */
object JsonFieldWriter {
    /**
     * Writes [value] (its field name is already written), then the name [nextFieldName] and the
     * start of that field's object; the caller writes the object's fields and closes it.
     */
    @Throws(IOException::class)
    fun writeIntAndStartObjectField(generator: JsonGenerator, value: Int, nextFieldName: String) {
        // The generator must be inside an object with a field name pending; otherwise Jackson
        // throws JsonGenerationException.
        generator.writeNumber(value)
        generator.writeFieldName(nextFieldName)
        generator.writeStartObject()
    }
}
