/*
 * Pairs a Java class with an untyped one-argument function, both fixed at construction.
 */
package app.viewmodel

public class InitializerEntry public constructor(clazz: Class<*>, initializer: Function1<*, *>) {

    public val clazz: Class<*>
    public val initializer: Function1<*, *>

    init {
        this.clazz = clazz
        this.initializer = initializer
    }

}
