package com.telnetro.readingsystem.exception

/**
 * Thrown when a reader is created before the licence options are set.
 */
class ApiKeyNotSetException : TelnetroException("The license API key is not set. Call TelnetroReaderFramework.setLicenseOptions first.")
