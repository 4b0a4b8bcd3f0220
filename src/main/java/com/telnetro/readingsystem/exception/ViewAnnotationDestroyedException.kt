package com.telnetro.readingsystem.exception

/**
 * An operation on a view annotation that was destroyed.
 */
class ViewAnnotationDestroyedException : TelnetroException("The view annotation was destroyed.")
