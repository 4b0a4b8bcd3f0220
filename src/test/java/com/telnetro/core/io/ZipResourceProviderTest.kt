/*
 * Builds an in-memory zip holding a stored mimetype entry and an 800,000-byte chapter, then serves
 * its bytes as a RandomAccessDataSource. It checks ZipResourceProvider over that source through
 * what ZipArchiveInformationParser.parse returns for it. The checks cover whole and ranged reads
 * and the metadata size. They also cover rebuilding the provider from its serialized archive
 * information, an EncryptedResourceProvider wrapped around it, and a name the zip lacks.
 */
package com.telnetro.core.io

import app.archive.EncryptedResourceProvider
import app.encryption.UniqueIdentifierEncryptionMethod
import app.encryption.XmlEncryptionEntry
import app.mediatype.ByteRange
import app.webresource.ResourceNotFoundException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

// Under Robolectric: Android classes (LruCache) loaded outside its sandbox break the Robolectric tests
// that run after it in the same JVM.
@RunWith(RobolectricTestRunner::class)
class ZipResourceProviderTest {

    // Random letters deflate to more than one chunk (256 KiB).
    private val chapter = ByteArray(800_000) { ('a' + Random(it).nextInt(26)).code.toByte() }
    private val mimetype = "application/epub+zip".toByteArray()

    private val zip: ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { out ->
            out.putNextEntry(ZipEntry("mimetype").apply {
                // ZipOutputStream needs the size and crc of a STORED entry before its data is
                // written, or putNextEntry throws.
                method = ZipEntry.STORED
                size = mimetype.size.toLong()
                crc = CRC32().apply { update(mimetype) }.value
            })
            out.write(mimetype)
            // The chapter keeps the default DEFLATED method, so reading it has to inflate the data
            // rather than copy stored bytes.
            out.putNextEntry(ZipEntry("OEBPS/chapter.xhtml"))
            out.write(chapter)
            out.closeEntry()
        }
    }.toByteArray()

    private val dataSource = object : RandomAccessDataSource {
        override val size: Long = zip.size.toLong()
        // Each call copies zip[start, end) into a new array; copyOfRange treats the end as
        // exclusive.
        override fun fetchChunk(start: Long, end: Long) = zip.copyOfRange(start.toInt(), end.toInt())
    }

    private val provider = ZipResourceProvider(dataSource, ZipArchiveInformationParser.parse(dataSource), 16_000_000)

    @Test
    fun servesAnEntryOfTheZip() {
        assertArrayEquals(chapter, provider.fetch("OEBPS/chapter.xhtml").asBytes())
        assertArrayEquals(mimetype, provider.fetch("mimetype").asBytes())
        // Offsets 0 to 11 of "application/epub+zip" hold "application/", so 12 through 15 spell
        // "epub". ByteRange(12, 16) therefore ends exclusively here.
        assertArrayEquals(
            "epub".toByteArray(),
            provider.fetch("mimetype", ResourceRequestOptions(range = ByteRange(12, 16))).asBytes()
        )
        // The reported size is the uncompressed 800,000 bytes, not the deflated size stored in the
        // zip.
        assertEquals(chapter.size.toLong(), provider.fetchMetadata("OEBPS/chapter.xhtml", ResourceRequestOptions()).size)
    }

    @Test
    fun servesAnEntryThroughTheSerializedArchiveInformation() = runBlocking {
        // create takes the same data source with the serialized information in place of a parsed
        // one. The test runs inside runBlocking, so these calls may suspend.
        val restored = ZipResourceProvider.create(dataSource, provider.getSerializedZipArchiveInformation())
        assertArrayEquals(chapter, restored.fetch("OEBPS/chapter.xhtml").asBytes())
    }

    @Test
    fun anEncryptedEntryReportsUnknownSizeInItsResponseAsInItsMetadata() {
        val font = "https://appinternal.telnetro.com/resourceprovider/0/OEBPS/chapter.xhtml"
        // The provider is wrapped with one encryption entry for chapter.xhtml. Both fetchMetadata
        // and the response of fetch must then report a null size, although the plain provider
        // reports 800,000 for the same entry.
        val encrypted = EncryptedResourceProvider(
            listOf(XmlEncryptionEntry("chapter.xhtml", font, "http://www.idpf.org/2008/embedding")),
            listOf(UniqueIdentifierEncryptionMethod("urn:test")), provider, 0
        )
        assertEquals(null, encrypted.fetchMetadata("OEBPS/chapter.xhtml", ResourceRequestOptions()).size)
        assertEquals(null, encrypted.fetch("OEBPS/chapter.xhtml").metadata.size)
    }

    @Test(expected = ResourceNotFoundException::class)
    fun aMissingEntryFails() {
        // A name that is not in the zip must throw ResourceNotFoundException.
        provider.fetch("OEBPS/missing.xhtml")
    }
}
