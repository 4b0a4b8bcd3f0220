package app.instance

/**
 * Receiver of the shared-instance accessors (see InstanceUtils).
 */
object Instances
