/*
 * Builds the map from each SyncMediaPlayerErrorType value string to its constant. The shared
 * instance is passed to lazy in SyncMediaPlayerErrorType, so the map is built once, on first
 * parse.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal class SyncMediaPlayerErrorTypeValueMapper private constructor(): () -> HashMap<String, SyncMediaPlayerErrorType> {
  public override fun invoke(): HashMap<String, SyncMediaPlayerErrorType> {
    val map = HashMap<String, SyncMediaPlayerErrorType>()

    for (entry in SyncMediaPlayerErrorType.values()) {
      map[entry.value] = entry
    }

    return map
  }

  public companion object {
    public val instance: SyncMediaPlayerErrorTypeValueMapper = SyncMediaPlayerErrorTypeValueMapper()
  }
}
