package app.typename

import platform.PlatformTools
import kotlin.reflect.KClass

/**
 * Filled only by computeTypeName; entries are never removed.
 */
private val cache = PlatformTools.safeHashMap()
/**
 * Retrieves name for given [kc] from cache if any.
 * Otherwise, it would be [computeTypeName].
 * @param kc Class to get name for.
 * @return type name of class.
 */
fun getTypeName(kc: KClass<*>): String = cache[kc] ?: computeTypeName(kc)
/**
 * Computes type name for given class and caches it.
 * @param kc Class to compute type name for.
 * @return type name of class.
 */
fun computeTypeName(kc: KClass<*>): String {
    val name = PlatformTools.getClassName(kc)
    cache[kc] = name
    return name
}
