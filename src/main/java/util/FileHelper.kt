package util

import java.io.File

object FileHelper {

    /**
     * Makes [name] in [folder] an empty directory, removing what an earlier opening of the same book left
     * there, and returns it.
     */
    fun prepareEntry(folder: String, name: String): File {
        val entry = File(folder, name)
        // Removes the earlier contents first, so the following mkdirs leaves an empty directory.
        entry.deleteRecursively()
        entry.mkdirs()
        return entry
    }
}
