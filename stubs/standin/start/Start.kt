// The start (not part of the app): runs the start's example, standin.start.FlutterSideExample, under
// Robolectric through JUnit on the book named as the first argument. README.md, "Start", gives the command.
package standin.start

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

object Start {
    const val BOOK_PROPERTY = "start.book"
    const val OUT_PROPERTY = "start.out"

    @JvmStatic
    fun main(args: Array<String>) {
        val book = args.firstOrNull()?.takeIf { it.isNotBlank() && !it.startsWith("\${") }
        if (book == null || !java.io.File(book).isFile) {
            System.err.println("Name a plain .epub or .pdf book: -Dbook=path/to/book.epub")
            exitProcess(2)
        }
        System.setProperty(BOOK_PROPERTY, java.io.File(book).absolutePath)
        val result = JUnitCore.runClasses(FlutterSideExample::class.java)
        for (failure in result.failures) {
            System.err.println(failure.trace)
        }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
