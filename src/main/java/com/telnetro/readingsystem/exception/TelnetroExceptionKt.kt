package com.telnetro.readingsystem.exception

/**
 * A TelnetroException stays as it is; any other throwable becomes a TelnetroException with its
 * message and itself as the cause.
 */
fun Throwable.toTelnetroException(): TelnetroException =
    this as? TelnetroException ?: TelnetroException(message, this)
