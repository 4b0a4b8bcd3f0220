/*
 * Builds the map from each SyncMediaRangePlaybackRemoveReason value string to its constant. The
 * shared instance is passed to lazy, so the map is built on the first parse, not when the enum
 * loads.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal class SyncMediaRangePlaybackRemoveReasonValueMapper private constructor(): () -> HashMap<String, SyncMediaRangePlaybackRemoveReason> {
  public override fun invoke(): HashMap<String, SyncMediaRangePlaybackRemoveReason> {
    val map = HashMap<String, SyncMediaRangePlaybackRemoveReason>()

    for (entry in SyncMediaRangePlaybackRemoveReason.values()) {
      // Because values are unique, each key is written once and no constant overwrites another.
      map[entry.value] = entry
    }

    return map
  }

  public companion object {
    public val instance: SyncMediaRangePlaybackRemoveReasonValueMapper = SyncMediaRangePlaybackRemoveReasonValueMapper()
  }
}
