package app.mediatype

/**
 * A requested byte range: [start] inclusive, [end] exclusive; a null end reads to the end.
 */
data class ByteRange(
    val start: Long,
    val end: Long? = null,
)
