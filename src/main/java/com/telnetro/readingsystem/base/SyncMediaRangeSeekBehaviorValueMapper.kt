/*
 * Builds the map from each SyncMediaRangeSeekBehavior value string to its constant. Its private
 * constructor allows only the shared instance, which the enum's companion uses as its lazy
 * initializer.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal class SyncMediaRangeSeekBehaviorValueMapper private constructor(): () -> HashMap<String, SyncMediaRangeSeekBehavior> {
  public override fun invoke(): HashMap<String, SyncMediaRangeSeekBehavior> {
    val map = HashMap<String, SyncMediaRangeSeekBehavior>()

    for (entry in SyncMediaRangeSeekBehavior.values()) {
      map[entry.value] = entry
    }

    return map
  }

  public companion object {
    public val instance: SyncMediaRangeSeekBehaviorValueMapper = SyncMediaRangeSeekBehaviorValueMapper()
  }
}
