/*
 * Builds the map from each SyncMediaSegmentDurationType value string to its constant, invoked once
 * by that enum's lazy valueMapper for parse lookups.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal object SyncMediaSegmentDurationTypeValueMapInitializer: () -> HashMap<String, SyncMediaSegmentDurationType> {
    override fun invoke(): HashMap<String, SyncMediaSegmentDurationType> {
        val map = HashMap<String, SyncMediaSegmentDurationType>()
        
        SyncMediaSegmentDurationType.values().forEach {
            map[it.value] = it
        }
        
        return map
    }
}
