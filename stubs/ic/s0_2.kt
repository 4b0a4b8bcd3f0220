// Stand-in for the PDF library MainActivity unlocks PDFs with (that library may not be used here): its
// reader properties under the shortened name MainActivity uses, `b(bytes)` setting the password.
package ic

/** Reader properties: the password to open the PDF with. */
class s0_2 {

    internal var password: ByteArray? = null

    /** setPassword(password) */
    fun b(password: ByteArray): s0_2 {
        this.password = password
        return this
    }
}
