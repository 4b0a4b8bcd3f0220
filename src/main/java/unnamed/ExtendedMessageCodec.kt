/*
 * Extends Flutter's standard message codec with two custom types. FieldListValue is written as tag
 * byte 128 and ListHolder as 129, each followed by its toList() form. Reading reverses this
 * through fromList, and every other type falls through to the base codec.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal object ExtendedMessageCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        when (type) {
            // If the payload after the tag does not decode as a list, the result is null rather
            // than an exception.
            128.toByte() -> return (readValue(buffer) as? List<Any?>)?.let {
                FieldListValue.fromList(it)
            }

            129.toByte() -> return (readValue(buffer) as? List<Any?>)?.let {
                ListHolder.fromList(it)
            }

            else -> return super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is FieldListValue -> {
                stream.write(128)
                writeValue(stream, value.toList())
            }

            is ListHolder -> {
                stream.write(129)
                writeValue(stream, value.toList())
            }

            else -> super.writeValue(stream, value)
        }
    }
}
