package definition

import app.typename.getTypeName
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * The key under which a module maps a definition: the class name, the qualifier (empty when none)
 * and the scope qualifier, joined with ':'.
 */
fun indexKey(clazz: KClass<*>, qualifier: Qualifier?, scopeQualifier: Qualifier): String =
    "${getTypeName(clazz)}:${qualifier?.value ?: ""}:${scopeQualifier.value}"
