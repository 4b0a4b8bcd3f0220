/*
 * A logging interface whose default implementation writes to Logcat.
 */
package app.support

interface Logger {
    fun println(priority: Int, tag: String, msg: String, e: Throwable? = null)

    companion object {
        internal val defaultLogger: Logger = LogcatLogger()
    }
}
