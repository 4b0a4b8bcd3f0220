// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// reader, constructed from a file path and reader properties. The file is opened by org.apache.pdfbox when
// the document (PdfDocument) is made.
package com.itextpdf.kernel.pdf

/** A PDF to read: its path and the properties (password) to open it with. */
class PdfReader(internal val path: String, internal val properties: ReaderProperties)
