/*
 * Rebuilds a ZIP resource provider, on the IO dispatcher, from a blob written by
 * getSerializedZipArchiveInformationInternal. It checks the header, decodes the JSON envelope and
 * confirms that the data source has the recorded size. It then reads the chunk holding the end
 * record and passes it to createProvider, which checks the checksum.
 */
package app.archive

import android.util.Log
import app.serialization.ArchiveEnvelope
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel
import com.telnetro.readingsystem.exception.toTelnetroException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes a blob written by EnvelopeEncoder and builds a provider from it; every exception is
 * folded into a TelnetroResult.Error, so callers never see a throw from here.
 */
suspend fun loadZipResourceProvider(
    dataSource: RandomAccessDataSource,
    serializedZipArchiveInformation: ByteArray,
    chunkCacheSize: Int
): TelnetroResult<ZipResourceProvider> = withContext(Dispatchers.IO) {
    try {
        // Validate header: 4-byte signature followed by a 1-byte format version
        if (serializedZipArchiveInformation.size <= 5) {
            throw ArchiveFormatException.Truncated()
        }
        // The first four bytes must decode as "CZAI" and byte 4 must be version 1, as
        // EnvelopeEncoder writes them.
        val signature = serializedZipArchiveInformation.copyOfRange(0, 4).toString(Charsets.UTF_8)
        if (signature != "CZAI") {
            throw ArchiveFormatException.InvalidSignature()
        }
        val version = serializedZipArchiveInformation[4]
        if (version != 1.toByte()) {
            throw ArchiveFormatException.UnsupportedVersion()
        }

        val jsonData = serializedZipArchiveInformation.copyOfRange(5, serializedZipArchiveInformation.size)
        val envelope = jacksonObjectMapper().readValue<ArchiveEnvelope>(jsonData)

        val zipArchiveInformation = envelope.zipArchiveInformation

        // A different size means the blob describes another archive, so its chunk offsets cannot
        // be used.
        if (dataSource.size != envelope.size) {
            throw ArchiveSizeMismatchException()
        }

        val endRecordChunkRange = zipArchiveInformation.chunks[zipArchiveInformation.endRecord.chunkIndex]
        val chunk = dataSource.fetchChunk(endRecordChunkRange.start, endRecordChunkRange.end)

        // A read that is too short or too long is only logged here; createProvider may still fail
        // on it when slicing the end record.
        if (chunk.size.toLong() != endRecordChunkRange.end - endRecordChunkRange.start) {
            val message = "Expected RandomAccessDataSource.fetchChunk(${endRecordChunkRange.start}, ${endRecordChunkRange.end}) " +
                "to return ${endRecordChunkRange.end - endRecordChunkRange.start} " +
                "bytes of data. Actually got ${chunk.size} bytes."
            // Logs only when the ordinal of the configured level is at or below that of ERROR.
            if (TelnetroReaderFramework.webViewLogLevel.ordinal <= WebViewLogLevel.ERROR.ordinal) {
                Log.e("TelnetroReaderFramework", message)
            }
        }

        val zipResourceProvider = AbstractZipResourceProvider.createProvider(
            chunk,
            zipArchiveInformation,
            dataSource,
            chunkCacheSize
        )

        return@withContext TelnetroResult.Success(zipResourceProvider)
    } catch (e: Exception) {
        TelnetroResult.Error(ArchiveParseException(e).toTelnetroException())
    }
}
