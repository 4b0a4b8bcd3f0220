package app.module

import module.Module

/**
 * Creates a [Module] and applies [moduleDeclaration] to it.
 * @param strict flag passed to the module, default false.
 * @return Module instance.
 */
fun createModule(strict: Boolean = false, moduleDeclaration: (Module) -> Unit): Module {
    val module = Module(strict)
    // The declaration runs before the module is returned, so callers get it fully populated.
    moduleDeclaration.invoke(module)
    return module
}
