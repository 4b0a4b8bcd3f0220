/*
 * Builds the map from each SyncMediaSyncMediaReaderViewSynchronizationWaitBehavior value string to
 * its constant; that enum's companion invokes it once, lazily, and parse looks text up in it.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal object SyncMediaReaderViewSynchronizationWaitBehaviorValueMapInitializer: () -> HashMap<String, SyncMediaReaderViewSynchronizationWaitBehavior> {
    override fun invoke(): HashMap<String, SyncMediaReaderViewSynchronizationWaitBehavior> {
        val map = HashMap<String, SyncMediaReaderViewSynchronizationWaitBehavior>()
        
        SyncMediaReaderViewSynchronizationWaitBehavior.values().forEach {
            map[it.value] = it
        }
        
        return map
    }
}
