// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// reader under the shortened name MainActivity uses, constructed from a file path and reader properties.
// The file is opened by org.apache.pdfbox when the document (ic.r_2) is made.
package ic

/** A PDF to read: its path and the properties (password) to open it with. */
class l0_2(internal val path: String, internal val properties: s0_2)
