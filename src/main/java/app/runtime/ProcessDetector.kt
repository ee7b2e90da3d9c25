/*
 * Builds report ProcessInfo records for Android processes, either from values passed in or by
 * asking ActivityManager for running processes that share the app's UID. getCurrentProcessInfo
 * searches that same-UID list for the current pid. When the pid is absent, it builds a record from
 * the platform-reported process name, with importance zero and the default flag false. The object
 * keeps no state between calls.
 */
package app.runtime

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import app.report.Report.Session.Event.App.ProcessInfo

/**
 * Process information detection class
 */
internal object ProcessDetector {

    /**
     * Create ProcessInfo for a process that is not the default process
     */
    fun createProcessInfo(
        processName: String,
        pid: Int,
        importance: Int
    ): ProcessInfo {
        // Leaves isDefaultProcess at its false default.
        return buildProcessInfo(processName, pid, importance)
    }

    /**
     * Build ProcessInfo
     */
    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false
    ): ProcessInfo {
        return ProcessInfo.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setIsDefaultProcess(isDefaultProcess)
            .build()
    }

    /**
     * Get running processes with the same UID
     */
    fun getSameUidProcesses(context: Context): List<ProcessInfo> {
        val appInfo = context.applicationInfo
        val uid = appInfo.uid
        // A process is flagged default only when its name equals this exactly.
        val defaultProcessName = appInfo.processName

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service or a null list gives an empty result rather than an exception.
        val runningProcesses = activityManager?.runningAppProcesses ?: emptyList()

        return runningProcesses
            .filterNotNull()
            .filter { it.uid == uid }
            .map { processInfo ->
                ProcessInfo.builder()
                    .setProcessName(processInfo.processName)
                    .setPid(processInfo.pid)
                    .setImportance(processInfo.importance)
                    .setIsDefaultProcess(processInfo.processName == defaultProcessName)
                    .build()
            }
    }

    /**
     * Get current process information
     */
    fun getCurrentProcessInfo(context: Context): ProcessInfo {
        val currentPid = android.os.Process.myPid()

        // If the list lacks this pid, for example because it came back empty, the record is built
        // directly.
        return getSameUidProcesses(context).find { it.pid == currentPid }
            ?: buildProcessInfo(
                processName = getCurrentProcessName(),
                pid = currentPid
            )
    }

    /**
     * Get current process name
     */
    fun getCurrentProcessName(): String {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                android.os.Process.myProcessName()
            }
            // Below API 28 no name is read here, so the result is an empty string.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                android.app.Application.getProcessName() ?: ""
            }
            else -> {
                ""
            }
        }
    }
}
