package com.telnetro.readingsystem.exception

/**
 * An operation on an annotation layer that was destroyed.
 */
class ViewAnnotationLayerDestroyedException : TelnetroException("The view annotation layer was destroyed.")
