/*
 * Writes timestamped log lines and stack traces to System.out and System.err, and can redirect
 * both to a new file on each call of startFileLogging. A shared formatter stamps each message.
 * Timber output and the choice of log directory depend on isDebugEnabled.
 */
package app.util

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.PrintStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

object LogUtils {

    fun isDebugEnabled(): Boolean {
        // Always false, so every Timber.tag branch and the external directory branch are skipped.
        return false
    }

    /**
     * The stream that startFileLogging opened, or null before that. Setting it replaces only the
     * held reference. System.out and System.err keep their current streams.
     */
    var logStream: PrintStream? = null

    val timestampFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.JAPAN)

    @JvmStatic
    fun printError(throwable: Throwable) {
        // SimpleDateFormat is not thread-safe, so every use of the shared formatter locks on it.
        val timestamp = synchronized(timestampFormat) { timestampFormat.format(Date()) }
        print("$timestamp   ")
        // The timestamp goes to System.out and the trace to System.err; the two share one file
        // only after startFileLogging.
        throwable.printStackTrace()
        if (isDebugEnabled()) {
            Timber.tag("DEVLOG").d(throwable.toString())
        }
    }

    @JvmStatic
    fun logMessage(message: String) {
        val timestamp = synchronized(timestampFormat) { timestampFormat.format(Date()) }
        println("$timestamp   $message")
        if (isDebugEnabled()) {
            Timber.tag("DEVLOG").d(message)
        }
    }

    fun startFileLogging(fileDir: File) {
        val df = SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN)
        val timestamp = df.format(Date())
        val logFileName = "$timestamp.txt"
        try {
            val previousStream = logStream
            // Autoflush is on. The old stream is closed only after both System streams point at
            // the new one, so no write reaches a closed stream.
            logStream = PrintStream(FileOutputStream(File(fileDir.absolutePath, logFileName)), true)
            System.setOut(logStream)
            System.setErr(logStream)
            previousStream?.close()
            if (isDebugEnabled()) {
                logMessage("startLogOutput logFileName : $logFileName")
            }
        } catch (e: FileNotFoundException) {
            printError(e)
        } catch (e: SecurityException) {
            // 出力先を変更できない場合はそのまま続行する
        }
    }

    fun getLogDirectory(context: Context): File {
        return if (isDebugEnabled()) {
            File(context.getExternalFilesDir(null)?.absolutePath + "/LISMO/log/")
        } else {
            // getDir returns a private app directory and creates it if it is absent.
            context.getDir("bookpasslogs", Context.MODE_PRIVATE)
        }
    }

    fun logCrash(e: Throwable) {
        val timestamp = synchronized(timestampFormat) { timestampFormat.format(Date()) }
        print("$timestamp   crashApp : ")
        e.printStackTrace()
        if (isDebugEnabled()) {
            Timber.tag("DEVLOG").d(e.toString())
        }
    }
}
