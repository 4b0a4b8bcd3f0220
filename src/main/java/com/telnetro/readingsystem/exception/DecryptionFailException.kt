package com.telnetro.readingsystem.exception

/**
 * A resource that could not be decrypted.
 */
class DecryptionFailException : TelnetroException("Failed to decrypt the resource.")
