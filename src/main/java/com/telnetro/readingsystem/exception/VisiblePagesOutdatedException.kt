package com.telnetro.readingsystem.exception

/**
 * The visible page a call names is no longer among the reader view's visible pages.
 */
class VisiblePagesOutdatedException(message: String) : TelnetroException(message)
