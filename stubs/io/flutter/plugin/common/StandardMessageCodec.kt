// Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec (unnamed.ExtendedMessageCodec
// extends it), with the members that codec uses: readValue, readValueOfType and writeValue. They
// write and read Flutter's standard message format (a type byte, then the value; sizes and
// alignment as Flutter writes them) in little-endian order, the native order of Android devices.
// The buffer handed to readValue must be set to that order.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer

open class StandardMessageCodec {

    /**
     * Writes [value]'s type byte and then the value. Nested lists and maps go through writeValue again,
     * so a subclass's types may stand inside them.
     */
    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> stream.write(NULL)
            true -> stream.write(TRUE)
            false -> stream.write(FALSE)
            is Int, is Short, is Byte -> {
                stream.write(INT)
                writeInt(stream, (value as Number).toInt())
            }
            is Long -> {
                stream.write(LONG)
                writeLong(stream, value)
            }
            is Float, is Double -> {
                stream.write(DOUBLE)
                writeAlignment(stream, 8)
                writeLong(stream, (value as Number).toDouble().toRawBits())
            }
            is BigInteger -> {
                stream.write(BIGINT)
                writeBytes(stream, value.toString(16).toByteArray(Charsets.UTF_8))
            }
            is CharSequence -> {
                // Any CharSequence is written as a string in this stub, unlike Flutter, whose
                // codec takes only String here and throws IllegalArgumentException for other
                // CharSequence types.
                stream.write(STRING)
                writeBytes(stream, value.toString().toByteArray(Charsets.UTF_8))
            }
            is ByteArray -> {
                stream.write(BYTE_ARRAY)
                writeBytes(stream, value)
            }
            is IntArray -> {
                stream.write(INT_ARRAY)
                writeSize(stream, value.size)
                writeAlignment(stream, 4)
                value.forEach { writeInt(stream, it) }
            }
            is LongArray -> {
                stream.write(LONG_ARRAY)
                writeSize(stream, value.size)
                writeAlignment(stream, 8)
                value.forEach { writeLong(stream, it) }
            }
            is DoubleArray -> {
                stream.write(DOUBLE_ARRAY)
                writeSize(stream, value.size)
                writeAlignment(stream, 8)
                value.forEach { writeLong(stream, it.toRawBits()) }
            }
            is List<*> -> {
                stream.write(LIST)
                writeSize(stream, value.size)
                value.forEach { writeValue(stream, it) }
            }
            is Map<*, *> -> {
                stream.write(MAP)
                writeSize(stream, value.size)
                for ((k, v) in value) {
                    writeValue(stream, k)
                    writeValue(stream, v)
                }
            }
            is FloatArray -> {
                stream.write(FLOAT_ARRAY)
                writeSize(stream, value.size)
                writeAlignment(stream, 4)
                value.forEach { writeInt(stream, it.toRawBits()) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    /**
     * Reads one type byte and the value after it.
     */
    protected fun readValue(buffer: ByteBuffer): Any? {
        if (!buffer.hasRemaining()) throw IllegalArgumentException("Message corrupted")
        return readValueOfType(buffer.get(), buffer)
    }

    /**
     * Reads the value of [type] that follows in [buffer]; an unknown type is a corrupted message.
     */
    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type.toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.getInt()
            LONG -> buffer.getLong()
            BIGINT -> BigInteger(String(readBytes(buffer), Charsets.UTF_8), 16)
            DOUBLE -> {
                readAlignment(buffer, 8)
                buffer.getDouble()
            }
            STRING -> String(readBytes(buffer), Charsets.UTF_8)
            BYTE_ARRAY -> readBytes(buffer)
            INT_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 4)
                IntArray(size) { buffer.getInt() }
            }
            LONG_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 8)
                LongArray(size) { buffer.getLong() }
            }
            DOUBLE_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 8)
                DoubleArray(size) { buffer.getDouble() }
            }
            LIST -> {
                val size = readSize(buffer)
                ArrayList<Any?>(size).apply { repeat(size) { add(readValue(buffer)) } }
            }
            MAP -> {
                val size = readSize(buffer)
                HashMap<Any?, Any?>().apply { repeat(size) { put(readValue(buffer), readValue(buffer)) } }
            }
            FLOAT_ARRAY -> {
                val size = readSize(buffer)
                readAlignment(buffer, 4)
                FloatArray(size) { buffer.getFloat() }
            }
            else -> throw IllegalArgumentException("Message corrupted")
        }
    }

    /**
     * These helpers sit in a private companion in this stub, so a subclass cannot call writeSize,
     * writeBytes, readSize or the others. In Flutter they are protected static methods that a
     * subclass codec can use.
     */
    private companion object {
        const val NULL = 0
        const val TRUE = 1
        const val FALSE = 2
        const val INT = 3
        const val LONG = 4
        const val BIGINT = 5
        const val DOUBLE = 6
        const val STRING = 7
        const val BYTE_ARRAY = 8
        const val INT_ARRAY = 9
        const val LONG_ARRAY = 10
        const val DOUBLE_ARRAY = 11
        const val LIST = 12
        const val MAP = 13
        const val FLOAT_ARRAY = 14

        /** Below 254 one byte; up to 0xffff the byte 254 and two bytes; else 255 and four bytes. */
        fun writeSize(stream: ByteArrayOutputStream, value: Int) {
            when {
                value < 254 -> stream.write(value)
                value <= 0xffff -> {
                    stream.write(254)
                    stream.write(value)
                    stream.write(value ushr 8)
                }
                else -> {
                    stream.write(255)
                    writeInt(stream, value)
                }
            }
        }

        fun writeInt(stream: ByteArrayOutputStream, value: Int) {
            for (shift in 0 until 32 step 8) stream.write(value ushr shift)
        }

        fun writeLong(stream: ByteArrayOutputStream, value: Long) {
            for (shift in 0 until 64 step 8) stream.write((value ushr shift).toInt())
        }

        fun writeBytes(stream: ByteArrayOutputStream, bytes: ByteArray) {
            writeSize(stream, bytes.size)
            stream.write(bytes, 0, bytes.size)
        }

        /** Pads with zeros until the stream's size is a multiple of [alignment]. */
        fun writeAlignment(stream: ByteArrayOutputStream, alignment: Int) {
            val mod = stream.size() % alignment
            if (mod != 0) repeat(alignment - mod) { stream.write(0) }
        }

        fun readSize(buffer: ByteBuffer): Int {
            if (!buffer.hasRemaining()) throw IllegalArgumentException("Message corrupted")
            val value = buffer.get().toInt() and 0xff
            return when {
                value < 254 -> value
                value == 254 -> buffer.getChar().code
                else -> buffer.getInt()
            }
        }

        fun readBytes(buffer: ByteBuffer): ByteArray {
            val bytes = ByteArray(readSize(buffer))
            buffer.get(bytes)
            return bytes
        }

        fun readAlignment(buffer: ByteBuffer, alignment: Int) {
            val mod = buffer.position() % alignment
            if (mod != 0) buffer.position(buffer.position() + alignment - mod)
        }
    }
}
