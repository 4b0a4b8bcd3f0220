package app.instance

/**
 * Returns the shared [Factory] instance.
 * @see Factory.getInstance
 */
fun Instances.instance(): Factory = Factory.getInstance()
