/*
 * Encrypts a short XHTML text containing non-ASCII characters with BookServer.encryptMarkup, under
 * the key BookServer.epubKey derives. It writes the result to a temporary file and checks that
 * MarkupDecryptor.decryptFile returns the original text.
 */
package util

import java.io.File
import java.nio.file.Files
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

        // The file must differ from the plain text, so the decryption really has work to do.
        assertNotEquals(text, file.readText())
        assertEquals(text, MarkupDecryptor.decryptFile(file.path, key))
    }
}
