/*
 * Builds the map from each SyncMediaFormat value string to its constant. Its single shared
 * instance is the lazy initializer in SyncMediaFormat, so the map is built on the first parse.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal class SyncMediaFormatValueMapper private constructor(): () -> HashMap<String, SyncMediaFormat> {
  public override fun invoke(): HashMap<String, SyncMediaFormat> {
    val map = HashMap<String, SyncMediaFormat>()

    for (entry in SyncMediaFormat.values()) {
      map[entry.value] = entry
    }

    return map
  }

  public companion object {
    public val instance: SyncMediaFormatValueMapper = SyncMediaFormatValueMapper()
  }
}
