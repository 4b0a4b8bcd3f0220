/*
 * Maps each SyncMediaSyncEventTrigger value string to its constant; that enum's companion invokes
 * this once, lazily, and parse reads the result.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal object SyncMediaSyncEventTriggerValueMapInitializer: () -> HashMap<String, SyncMediaSyncEventTrigger> {
    override fun invoke(): HashMap<String, SyncMediaSyncEventTrigger> {
        val map = HashMap<String, SyncMediaSyncEventTrigger>()
        
        SyncMediaSyncEventTrigger.values().forEach {
            map[it.value] = it
        }
        
        return map
    }
}
