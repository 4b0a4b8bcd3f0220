package app.module

import definition.indexKey
import instance.InstanceFactory
import module.Module
import kotlin.reflect.KClass

/**
 * Adds given class to the secondary types of the receiver's definition
 * and saves its mapping in the module, allowing override.
 * @receiver module and instance factory pair.
 * @param clazz class to register.
 * @return returns same receiver for registration pipeline.
 */
fun Pair<Module, InstanceFactory>.registerClass(clazz: KClass<*>): Pair<Module, InstanceFactory> {
    // The definition is changed in place, so every holder of this factory sees the added secondary
    // type.
    val factory = second
    factory.definition.secondaryTypes = factory.definition.secondaryTypes + clazz
    val key = indexKey(clazz, factory.definition.qualifier, factory.definition.scopeQualifier)
    // The true flag allows override, so an existing mapping for the same key is replaced rather
    // than rejected.
    first.saveMapping(key, factory, true)
    return this
}
