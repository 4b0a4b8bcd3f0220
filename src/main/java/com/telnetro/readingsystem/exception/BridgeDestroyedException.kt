package com.telnetro.readingsystem.exception

/**
 * A request sent after the bridge was destroyed fails with this.
 */
class BridgeDestroyedException : TelnetroException("The bridge was destroyed.")
