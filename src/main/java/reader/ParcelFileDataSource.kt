/*
 * Serves byte ranges of a descriptor's file through its FileChannel and reports size from the
 * descriptor's stat size. It also acts as a coroutine scope on the main dispatcher with a
 * supervisor job.
 */
package reader

import android.os.ParcelFileDescriptor
import com.telnetro.core.io.RandomAccessDataSource
import java.io.FileInputStream
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class ParcelFileDataSource(private val parcelFileDescriptor: ParcelFileDescriptor) : RandomAccessDataSource, CoroutineScope {

    private val channel = FileInputStream(parcelFileDescriptor.fileDescriptor).channel
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * The range is end-exclusive: start 100 and end 164 give a 64-byte array. It is read at that
     * position without moving the channel's own position.
     */
    override fun fetchChunk(start: Long, end: Long): ByteArray {
        val buffer = ByteBuffer.allocate((end - start).toInt())
        channel.read(buffer, start)
        return buffer.array()
    }

    override val size: Long get() {
        return parcelFileDescriptor.statSize
    }
}
