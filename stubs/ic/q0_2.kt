// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// writer under the shortened name MainActivity uses, constructed from the output file.
package ic

import java.io.File

/** Where the document (ic.r_2) is saved when it is closed. */
class q0_2(internal val file: File)
