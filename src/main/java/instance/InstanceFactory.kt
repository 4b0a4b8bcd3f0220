package instance

import org.koin.core.definition.BeanDefinition

/**
 * Makes the instances of one Koin [definition]; a module maps it under each type it is bound to.
 */
class InstanceFactory(val definition: BeanDefinition<*>)
