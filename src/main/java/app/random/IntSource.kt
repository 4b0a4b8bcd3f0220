package app.random

import app.exception.SourceFactory
import java.io.Serializable

/**
 * A source of random [Int] values.
 */
public abstract class IntSource {

    /**
     * Produces the next value of this source.
     *
     * @return A random [Int].
     */
    public abstract fun sample(): Int

    // =================================================================================================================

    /**
     * The default [IntSource]; delegates to the implementation created by [SourceFactory].
     */
    public companion object Default : IntSource(), Serializable {

        /**
         * The implementation that [Default] delegates to, created once when the class is initialized.
         */
        private val instance: IntSource = SourceFactory.create()

        /**
         * Every caller of the default source shares the one instance from SourceFactory, built
         * when the class initializes; a failure there surfaces on first use of Default.
         */
        override fun sample(): Int {
            return instance.sample()
        }

    }

}
