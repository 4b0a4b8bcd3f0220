package com.telnetro.core.io

/**
 * Bytes of a publication read by offset, for example from a file.
 */
interface RandomAccessDataSource {
    /**
     * The total size in bytes.
     */
    val size: Long

    /**
     * Reads the bytes from [start] (inclusive) to [end] (exclusive).
     */
    fun fetchChunk(start: Long, end: Long): ByteArray
}
