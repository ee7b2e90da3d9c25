package com.lanretix.android.lismobookstore

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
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
     */
    fun prepare() {
        val info = ApplicationProvider.getApplicationContext<android.app.Application>().applicationInfo
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = System.getProperty("java.library.path").split(java.io.File.pathSeparator).first()
        }
        ShadowChoreographer.setPaused(true)
    }

    /** The next activity the app starts (from a screen or from the application), or null. */
    fun nextScreen(seconds: Int = 20): Intent? {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var next: Intent? = null
        waitUntil(seconds) { next = app.nextStartedActivity; next != null }
        return next
    }
}
