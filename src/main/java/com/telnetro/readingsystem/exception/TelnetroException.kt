package com.telnetro.readingsystem.exception

/**
 * Base of the errors the reading system reports, thrown or handed over in TelnetroResult.Error.
 */
open class TelnetroException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
