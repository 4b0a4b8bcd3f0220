package module

import instance.InstanceFactory
import org.koin.core.error.DefinitionOverrideException

/**
 * A set of definitions, each instance factory mapped under its index keys.
 * @param strict the flag that createModule was given.
 */
class Module(val strict: Boolean) {

    private val _mappings = HashMap<String, InstanceFactory>()

    val mappings: Map<String, InstanceFactory>
        get() = _mappings

    /**
     * Maps [key] to [factory]. Without [allowOverride], a key that is already mapped throws
     * DefinitionOverrideException.
     */
    fun saveMapping(key: String, factory: InstanceFactory, allowOverride: Boolean) {
        // Without allowOverride the existing mapping is checked first, so a rejected key leaves
        // the earlier factory in place.
        if (!allowOverride && _mappings.containsKey(key)) {
            throw DefinitionOverrideException("Already existing definition for ${factory.definition} at $key")
        }
        // With allowOverride a later factory replaces the earlier one for the key without notice.
        _mappings[key] = factory
    }
}
