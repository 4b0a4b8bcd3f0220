// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// writer, constructed from the output file.
package com.itextpdf.kernel.pdf

import java.io.File

/** Where the document (PdfDocument) is saved when it is closed. */
class PdfWriter(internal val file: File)
