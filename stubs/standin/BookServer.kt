// Stand-in for the book server: it packs a plain EPUB or PDF into the protected form that MainActivity's
// getTelnetroReaderEPub and getTelnetroReader open, so that the start and the tests open books they choose.
package standin

import crypto.EpubKeyGenerator
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy

/**
 * Packs books as the server sends them:
 * - PDF ([packPdf]): a zip encrypted with the zip password holding `magazine.pdf`, which is encrypted with
 *   the PDF password (as user and owner password). Call getTelnetroReader with filePath, zipPassword and
 *   pdfPassword.
 * - EPUB ([packEpub]): a zip encrypted with the zip password holding `magazine.epub`, a plain zip of the
 *   book in which every xml, xhtml and html file at most three levels deep (the ones MainActivity
 *   decrypts) is encrypted with [epubKey] in util.MarkupDecryptor's format. Call getTelnetroReaderEPub
 *   with filePath, zipPassword, bookId, saltEpub, saltLastEpub and editionCode; bookId must be digits.
 */
object BookServer {

    /** Packs the plain PDF [pdf] into [out] and returns [out]. */
    fun packPdf(pdf: File, out: File, zipPassword: String, pdfPassword: String): File {
        val work = File(out.parentFile, out.name + ".work").apply { deleteRecursively(); mkdirs() }
        val magazine = File(work, "magazine.pdf")
        Loader.loadPDF(pdf).use { document ->
            val policy = StandardProtectionPolicy(pdfPassword, pdfPassword, AccessPermission())
            policy.encryptionKeyLength = 128
            document.protect(policy)
            document.save(magazine)
        }
        zipWithPassword(magazine, out, zipPassword)
        work.deleteRecursively()
        return out
    }

    /** Packs the plain EPUB [epub] into [out] and returns [out]. */
    fun packEpub(
        epub: File, out: File, zipPassword: String,
        bookId: String, saltEpub: String, saltLastEpub: String, editionCode: String
    ): File {
        val key = epubKey(bookId, saltEpub, saltLastEpub, editionCode)
        val work = File(out.parentFile, out.name + ".work").apply { deleteRecursively(); mkdirs() }
        val magazine = File(work, "magazine.epub")
        ZipFile(epub).use { source ->
            ZipOutputStream(magazine.outputStream()).use { target ->
                for (entry in source.entries()) {
                    var bytes = source.getInputStream(entry).use { it.readBytes() }
                    if (!entry.isDirectory && isDecryptedByMainActivity(entry.name)) {
                        bytes = encryptMarkup(String(bytes, Charsets.UTF_8), key).toByteArray(Charsets.US_ASCII)
                    }
                    val copy = ZipEntry(entry.name)
                    if (entry.name == "mimetype") {
                        // The EPUB's mimetype stays first and stored.
                        copy.method = ZipEntry.STORED
                        copy.size = bytes.size.toLong()
                        copy.crc = CRC32().apply { update(bytes) }.value
                    }
                    target.putNextEntry(copy)
                    target.write(bytes)
                    target.closeEntry()
                }
            }
        }
        zipWithPassword(magazine, out, zipPassword)
        work.deleteRecursively()
        return out
    }

    /** The xor index as MainActivity computes it: 3 plus the last two characters of [bookId] as a number. */
    fun xorIndex(bookId: String): Int =
        3 + if (bookId.length > 2) bookId.substring(bookId.length - 2).toInt() else bookId.toInt()

    /** The markup key as MainActivity derives it: the first 32 characters of EpubKeyGenerator's key. */
    fun epubKey(bookId: String, saltEpub: String, saltLastEpub: String, editionCode: String): String =
        EpubKeyGenerator.generateKey(bookId, saltEpub, saltLastEpub, editionCode, xorIndex(bookId)).substring(0, 32)

    /**
     * The inverse of util.MarkupDecryptor: Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5Padding
     * ciphertext of the UTF-8 [text], keyed with [key]'s UTF-8 bytes.
     */
    fun encryptMarkup(text: String, key: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    /** MainActivity.decryptMarkupFile decrypts files named *.xml, *.xhtml or *.html up to three levels deep. */
    private fun isDecryptedByMainActivity(entryName: String): Boolean {
        val depth = entryName.split('/').size
        val extension = entryName.substringAfterLast('/').substringAfterLast('.', "")
        return depth <= 3 && extension in setOf("xml", "xhtml", "html")
    }

    private fun zipWithPassword(file: File, out: File, password: String) {
        out.delete()
        val parameters = ZipParameters().apply {
            isEncryptFiles = true
            encryptionMethod = EncryptionMethod.AES
        }
        net.lingala.zip4j.ZipFile(out, password.toCharArray()).use { it.addFile(file, parameters) }
    }
}
