/*
 * Builds the map from each SyncMediaPositionRelativeToVisibleRange value string to its constant.
 * Its single instance is the lazy initializer in the enum's companion, so the map exists only
 * after the first parse.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal class SyncMediaPositionRelativeToVisibleRangeValueMapper private constructor(): () -> HashMap<String, SyncMediaPositionRelativeToVisibleRange> {
  public override fun invoke(): HashMap<String, SyncMediaPositionRelativeToVisibleRange> {
    val map = HashMap<String, SyncMediaPositionRelativeToVisibleRange>()

    for (entry in SyncMediaPositionRelativeToVisibleRange.values()) {
      // Keys are the value strings rather than the constant names; the two match here, and lookups
      // go by value.
      map[entry.value] = entry
    }

    return map
  }

  public companion object {
    public val instance: SyncMediaPositionRelativeToVisibleRangeValueMapper = SyncMediaPositionRelativeToVisibleRangeValueMapper()
  }
}
