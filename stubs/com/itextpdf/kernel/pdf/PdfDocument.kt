// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// document, made from a reader and a writer. It hands on to org.apache.pdfbox: open with the reader's
// password, remove the security, save to the writer's file.
package com.itextpdf.kernel.pdf

import java.io.Closeable
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument

/** Opens the reader's PDF with its password; [close] saves it without security to the writer's file. */
class PdfDocument(reader: PdfReader, private val writer: PdfWriter) : Closeable {

    private val document: PDDocument =
        Loader.loadPDF(File(reader.path), reader.properties.password?.let { String(it, Charsets.UTF_8) } ?: "")

    override fun close() {
        document.use {
            it.isAllSecurityToBeRemoved = true
            it.save(writer.file)
        }
    }
}
