package com.telnetro.readingsystem.exception

/**
 * An incoming request of a type the native side does not handle.
 */
class RequestHandleFailureException : TelnetroException("The request could not be handled.")
