/*
 * Gives subclasses overridable hooks for attaching a suppressed exception and creating an
 * IntSource. The Throwable methods are looked up once by reflection, in a nested object set up on
 * first use.
 */
package app.exception

import app.random.IntSource
import app.random.ThreadLocalRandomProvider
import java.lang.reflect.Method

internal abstract class ThrowableSuppressor {
    open fun suppress(cause: Throwable, exception: Throwable) {
        // When no addSuppressed method was found, the safe call makes this a no-op.
        SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createIntSource(): IntSource = ThreadLocalRandomProvider()

    private object SuppressMethods {
        val getSuppressedMethod: Method?
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull {
                // Matches addSuppressed by name and by its Throwable parameter.
                it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java
            }

            getSuppressedMethod = methods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
}
