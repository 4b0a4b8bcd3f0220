package app.exception

import app.random.IntSource

/**
 * Makes the source behind IntSource.Default through the platform's [ThrowableSuppressor].
 */
internal object SourceFactory {

    /**
     * An anonymous subclass with no overrides, so createIntSource behaves as ThrowableSuppressor
     * defines it.
     */
    private val platform: ThrowableSuppressor = object : ThrowableSuppressor() {}

    fun create(): IntSource = platform.createIntSource()
}
