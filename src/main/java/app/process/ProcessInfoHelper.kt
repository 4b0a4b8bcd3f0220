/*
 * Builds ProcessInfo records for Android processes, either from explicit values or from the
 * ActivityManager's list of running processes. getRunningProcesses keeps only processes with this
 * app's uid and marks as default the one named like the application's default process.
 * getCurrentProcessInfo picks the entry whose pid is the caller's own. If none matches, it falls
 * back to a record built from the platform-reported process name, with zero importance and not
 * marked default.
 */
package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import report.ProcessInfoApi.Session.Event.App.ProcessInfo

object ProcessInfoHelper {

    /**
     * Gives the same result as createProcessInfo with isDefaultProcess left false.
     */
    fun buildProcessInfo(processName: String, pid: Int, importance: Int): ProcessInfo {
        return createProcessInfo(processName, pid, importance)
    }

    fun createProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false
    ): ProcessInfo {
        return ProcessInfo.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()
    }

    @Suppress("DEPRECATION")
    fun getCurrentProcessInfo(context: Context): ProcessInfo {
        val pid = Process.myPid()
        // If the running list lacks this pid, the fallback still carries the real pid but only the
        // name the OS can report.
        return getRunningProcesses(context)
            .firstOrNull { it.pid == pid }
            ?: createProcessInfo(
                processName = currentProcessName(),
                pid = pid
            )
    }

    @Suppress("DEPRECATION")
    fun getRunningProcesses(context: Context): List<ProcessInfo> {
        val packageUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list yields an empty list instead of
        // failing.
        return (activityManager?.runningAppProcesses ?: emptyList())
            .filterNotNull()
            .filter { it.uid == packageUid }
            .map { process ->
                ProcessInfo.builder()
                    .setProcessName(process.processName)
                    .setPid(process.pid)
                    .setImportance(process.importance)
                    .setDefaultProcess(process.processName == defaultProcessName)
                    .build()
            }
    }

    private fun currentProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            // From API 28 to 32 it uses Application.getProcessName; older versions get an empty
            // name here.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
            else -> ""
        }
    }
}
