package app.random

import java.util.Random

/**
 * An [IntSource] that draws from the [Random] its subclass provides.
 */
public abstract class RandomProvider : IntSource() {

    public abstract fun getRandom(): Random

    /**
     * Any Int can come out, negatives included.
     */
    override fun sample(): Int = getRandom().nextInt()
}
