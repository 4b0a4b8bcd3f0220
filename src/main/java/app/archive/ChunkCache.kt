package app.archive

import android.util.LruCache

/**
 * Chunk bytes by "start-end" key, shared by the responses of one provider; [maxBytes] bounds the
 * total size of the cached chunks.
 */
class ChunkCache(maxBytes: Int) : LruCache<String, ByteArray>(maxBytes) {
    /**
     * Each entry is measured by its byte count, so maxBytes caps the total bytes held, not the
     * number of chunks.
     */
    override fun sizeOf(key: String, value: ByteArray): Int = value.size
}
