package com.telnetro.readingsystem.exception

/**
 * Base of the errors the reading system reports, thrown or handed over in TelnetroResult.Error.
 */
open class TelnetroException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/**
 * A TelnetroException stays as it is; any other throwable becomes a TelnetroException with its
 * message and itself as the cause.
 */
fun Throwable.toTelnetroException(): TelnetroException =
    this as? TelnetroException ?: TelnetroException(message, this)
