package com.telnetro.readingsystem.exception

/**
 * The licence options are set once only.
 */
class ConfigAlreadyInitializedException : TelnetroException("The license options have already been set.")
