package app.random

import java.util.Random

/**
 * An implementation of [RandomProvider] that returns a *thread-local* instance of [Random] created on-demand.
 */
public class ThreadLocalRandomProvider : RandomProvider() {

    /**
     * Starts as null on every thread, so each thread builds its own Random on first use and never
     * shares one.
     */
    private val implStorage: ThreadLocal<Random?> = ThreadLocal.withInitial { null }

    public override fun getRandom(): Random {
        var result: Random? = implStorage.get()

        // First call on this thread: the new instance is stored so later calls on the same thread
        // reuse it.
        if (null == result) {
            result = Random()
            implStorage.set(result)
        }

        return result!!
    }

}
