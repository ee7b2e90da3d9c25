package com.lanretix.android.lismobookstore

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.lanretix.android.lola.client.oidc.OidcManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.reflector.Reflector.reflector
import java.util.concurrent.TimeUnit

/**
 * Lets the app's start flow run in real time in the start-job tests: its steps run on RxJava's io
 * threads and post back to the main looper, whose clock moves along with the wait.
 */
internal object AppFlow {

    /** Runs the main looper until [done] holds, for [seconds] at most; returns whether it held. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Android gives every app the folder of its native libraries; Robolectric leaves it null. Here
     * it is the folder of the native stand-ins (the tests' java.library.path).
     * Frames come only as the clock moves: the FPS measurement (FpsRepositoryImpl) asks for a
     * frame after each frame while it runs, which would keep Robolectric's idle() going forever.
     * As on a user's phone, shared storage is mounted (Robolectric reports it removed) and su is not
     * on the PATH (the pom's surefire environment).
     */
    fun prepare() {
        val info = ApplicationProvider.getApplicationContext<android.app.Application>().applicationInfo
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = System.getProperty("java.library.path").split(java.io.File.pathSeparator).first()
        }
        ShadowChoreographer.setPaused(true)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /** The next activity the app starts (from a screen or from the application), or null. */
    fun nextScreen(seconds: Int = 20): Intent? {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var next: Intent? = null
        waitUntil(seconds) { next = app.nextStartedActivity; next != null }
        return next
    }

    /**
     * Ends a test as a user leaves the app: the screens still open are paused, stopped and
     * destroyed, so the app's own code disposes their subscriptions as when a screen closes, and the
     * work still running on RxJava's and OkHttp's threads is let end while the main looper runs.
     * Work left running would post to the main looper while Robolectric sets up the next test,
     * before there is an Application, and fail that test. Call it in @After, before the server stops.
     */
    fun close(seconds: Int = 20) {
        // What the screens have posted already (a recreate, a commit) runs while they are open.
        ShadowLooper.idleMainLooper()
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        fun open(vararg stages: Stage) = stages.flatMap { monitor.getActivitiesInStage(it) }
        open(Stage.RESUMED).forEach { instrumentation.callActivityOnPause(it) }
        open(Stage.STARTED, Stage.RESTARTED, Stage.PAUSED).forEach { reflector(ActivityReflector::class.java, it).performStop(false, "test end") }
        open(Stage.CREATED, Stage.STOPPED).forEach { instrumentation.callActivityOnDestroy(it) }
        var quiet = 0
        val end = System.currentTimeMillis() + seconds * 1000L
        while (quiet < 5 && System.currentTimeMillis() < end) {
            // A task a screen posted for itself after its end (a recreate) finds it destroyed: it fails.
            try { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) } catch (e: RuntimeException) { }
            quiet = if (busyThreads().isEmpty()) quiet + 1 else 0
            // A re-login the app asked for as its screens closed (a refused token): its dialog closes and the user leaves the sign-in page.
            if (quiet == 0) {
                ApplicationProvider.getApplicationContext<GarranoApplication>().onCloseReLoginDialog()
                OidcManager.getInstance().onUserCancel()
            }
            Thread.sleep(20)
        }
        if (quiet < 5) {
            System.err.println("AppFlow.close: work still running after $seconds s: " +
                busyThreads().map { (thread, stack) -> thread.name + " at " + stack.take(12).joinToString(" < ") })
        }
    }

    /**
     * Taps [view] as a finger does: a touch down and up at the middle of what it shows, sent to its
     * window, so the tap reaches whatever view takes touches at that place (the row around a label,
     * or nothing where the row has no size). Returns whether the window took the touch; a place
     * outside the window (a view below the screen's edge) takes none, as no finger reaches it.
     */
    fun touch(view: View): Boolean {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // A rotated or scaled view (an arrow turned round) has its corner elsewhere: its middle lies where the view's matrix puts it.
        val points = floatArrayOf(0f, 0f, view.width / 2f, view.height / 2f).also { view.matrix.mapPoints(it) }
        val x = at[0] + points[2] - points[0]
        val y = at[1] + points[3] - points[1]
        if (x < 0 || y < 0 || x >= view.rootView.width || y >= view.rootView.height) return false
        val time = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0)
        val up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0)
        val taken = view.rootView.dispatchTouchEvent(down) and view.rootView.dispatchTouchEvent(up)
        // The click the up posts waits behind the traversal that the pressed state schedules: a frame passes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        return taken
    }

    /**
     * Draws the window of [view] as the screen shows it into target/pictures/[name].png (real text
     * and shapes: the tests run in native graphics mode, the pom's argLine); returns the file.
     */
    fun picture(view: View, name: String): java.io.File {
        val root = view.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = java.io.File(System.getProperty("buildDir", "target"), "pictures/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The threads of RxJava's schedulers and of OkHttp's calls that run a task (are not waiting for one). */
    fun busyThreads() = Thread.getAllStackTraces().filter { (thread, stack) ->
        (thread.name.startsWith("Rx") || thread.name.startsWith("OkHttp") && !thread.name.startsWith("OkHttp TaskRunner")) &&
            thread.isAlive && stack.none { it.methodName == "getTask" }
    }
}
