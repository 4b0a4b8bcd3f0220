/*
 * A Logger that writes each message to Logcat.
 */
package app.support

import android.util.Log

internal class LogcatLogger : Logger {
    override fun println(priority: Int, tag: String, msg: String, e: Throwable?) {
        Log.println(priority, tag, msg)
        if (e != null) {
            // The stack trace is written as a second entry with the same priority and tag.
            Log.println(priority, tag, Log.getStackTraceString(e))
        }

    }
}
