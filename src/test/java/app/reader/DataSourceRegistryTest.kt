/*
 * Registers one data source from four threads at once and checks that the registry keeps every
 * registration.
 */
package app.reader

import com.telnetro.core.io.RandomAccessDataSource
import org.junit.Assert.assertEquals
import org.junit.Test

class DataSourceRegistryTest {
    @Test
    fun sourcesRegisteredFromSeveralThreadsAllKeepTheirOwnId() {
        val registry = DataSourceRegistry()
        val source = object : RandomAccessDataSource {
            override val size = 0L
            override fun fetchChunk(start: Long, end: Long) = ByteArray(0)
        }
        val threads = List(4) { Thread { repeat(20_000) { registry.registerDataSource(source) } } }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        // 4 threads × 20,000 registrations = 80,000. Any registration lost or sharing an id would
        // leave fewer.
        assertEquals(80_000, registry.dataSources.size)
    }
}
