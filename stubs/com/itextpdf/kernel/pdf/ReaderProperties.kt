// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// reader properties, setPassword(bytes) setting the password.
package com.itextpdf.kernel.pdf

/** Reader properties: the password to open the PDF with. */
class ReaderProperties {

    internal var password: ByteArray? = null

    fun setPassword(password: ByteArray): ReaderProperties {
        this.password = password
        return this
    }
}
