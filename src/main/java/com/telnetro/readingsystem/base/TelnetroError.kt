package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * The error the callback forms of the API hand to onFailure: the same TelnetroException that the
 * implementations pass on.
 */
typealias TelnetroError = TelnetroException
