package app.reader

/**
 * The next view annotation id, shared by all annotation layers.
 */
internal object AnnotationIdGenerator {
    /**
     * Process-wide, so its value carries on across every layer for as long as the process lives.
     */
    var current = 0
}
