package app.mediatype

/**
 * A span of bytes of the data source: [start] inclusive, [end] exclusive.
 */
data class ChunkRange(
    val start: Long,
    val end: Long,
)
