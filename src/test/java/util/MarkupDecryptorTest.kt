package util

import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import standin.BookServer

class MarkupDecryptorTest {

    private val dir: File = Files.createTempDirectory("markup").toFile()

    @Test
    fun decryptsWhatTheBookServerEncrypts() {
        val text = "<?xml version=\"1.0\"?>\n<html><body><p>Halo dunia — ü</p></body></html>"
        val key = BookServer.epubKey("12345", "salt", "last", "ED1")
        val file = File(dir, "chapter.xhtml").apply { writeText(BookServer.encryptMarkup(text, key)) }

        assertNotEquals(text, file.readText())
        assertEquals(text, MarkupDecryptor.decryptFile(file.path, key))
    }

    @Test
    fun packedEpubHasItsMarkupEncryptedAndTheRestAsItWas() {
        val epub = File(dir, "plain.epub")
        ZipOutputStream(epub.outputStream()).use { zip ->
            for ((name, text) in listOf("mimetype" to "application/epub+zip",
                "META-INF/container.xml" to "<container/>", "OEBPS/content.opf" to "<package/>",
                "OEBPS/Text/c1.xhtml" to "<html>one</html>")) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
        }
        val packed = BookServer.packEpub(epub, File(dir, "book.zip"), "zip-pw", "7", "s1", "s2", "E")
        net.lingala.zip4j.ZipFile(packed, "zip-pw".toCharArray()).extractAll(dir.path + "/out")
        val key = BookServer.epubKey("7", "s1", "s2", "E")

        ZipFile(File(dir, "out/magazine.epub")).use { zip ->
            fun text(name: String) = zip.getInputStream(zip.getEntry(name)).readBytes().toString(Charsets.UTF_8)
            fun decrypted(name: String) = File(dir, "e").apply { writeText(text(name)) }.let { MarkupDecryptor.decryptFile(it.path, key) }
            assertEquals("application/epub+zip", text("mimetype"))
            assertEquals("<package/>", text("OEBPS/content.opf"))
            assertEquals("<container/>", decrypted("META-INF/container.xml"))
            assertEquals("<html>one</html>", decrypted("OEBPS/Text/c1.xhtml"))
        }
    }
}
