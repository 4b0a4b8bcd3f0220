package platform

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * The JVM's answers to what app.typename asks.
 */
object PlatformTools {

    /**
     * A map that several threads may read and fill at once.
     */
    fun safeHashMap(): MutableMap<KClass<*>, String> = ConcurrentHashMap()

    /**
     * The class's binary name, as Class.getName gives it (nested classes joined with '$').
     */
    fun getClassName(kc: KClass<*>): String = kc.java.name
}
