/*
 * Builds the lookup map that SyncMediaReaderViewSynchronizationMethod.parse reads, keying each
 * constant by its value string; the enum's companion invokes it once, lazily, on first parse.
 */
package com.telnetro.readingsystem.base

import java.util.HashMap

internal object SyncMediaReaderViewSynchronizationMethodValueMapInitializer: () -> HashMap<String, SyncMediaReaderViewSynchronizationMethod> {
    override fun invoke(): HashMap<String, SyncMediaReaderViewSynchronizationMethod> {
        val map = HashMap<String, SyncMediaReaderViewSynchronizationMethod>()
        
        SyncMediaReaderViewSynchronizationMethod.values().forEach {
            map[it.value] = it
        }
        
        return map
    }
}
