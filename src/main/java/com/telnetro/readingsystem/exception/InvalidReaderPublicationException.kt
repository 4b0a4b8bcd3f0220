package com.telnetro.readingsystem.exception

/**
 * The publication is not (or no longer) one this engine holds.
 */
class InvalidReaderPublicationException : TelnetroException("The reader publication is not valid.")
