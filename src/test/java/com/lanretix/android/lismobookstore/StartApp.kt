package com.lanretix.android.lismobookstore

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The start command (README): starts the manifest's launcher activity under Robolectric as Android
 * would (the Application first), lets the start flow run through the activities it starts, prints
 * the texts and ids of the visible views and saves a picture under target/.
 * Run with `mvn -q test -Dtest=StartApp`; its name keeps it out of the test suite. The app talks
 * to the stand-in bookstore server (stubs/standin/server), started before the Application.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        /** The console: the app sends System.out to its log file once its logging has started. */
        private val out = System.out

        @BeforeClass
        @JvmStatic
        fun startServer() {
            out.println("Stand-in bookstore server: ${standin.server.BookstoreServer.start()}")
        }
    }

    @Test
    fun start() {
        val launcher = launcherActivity()
        val cls = launcher?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null) {
            out.println("The launcher activity ${launcher ?: "(none in the manifest)"} is not in the build yet.")
            return
        }
        // Android gives the app the folder of its native libraries; Robolectric leaves it null.
        val info = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>().applicationInfo
        if (info.nativeLibraryDir == null) info.nativeLibraryDir = System.getProperty("java.library.path").split(File.pathSeparator).first()
        // As on a user's phone, shared storage is mounted (and su is not on the PATH: the pom).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(cls as Class<Activity>, Intent(Intent.ACTION_MAIN)).setup().get()
        for (step in 1..10) {
            var next = settle(activity)
            // The first-start screens wait for the user: go on without an account (welcome) or
            // agree to the new terms (agreement).
            if (next == null && tapFirstStartButton(activity)) next = settle(activity)
            next ?: break
            val nextClass = Class.forName(next.component!!.className)
            out.println("${activity.javaClass.simpleName} started ${nextClass.simpleName}")
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(nextClass as Class<Activity>, next).setup().get()
        }
        out.println("Screen: ${activity.javaClass.name}")
        val root = activity.window.decorView
        print(root, 0)
        // Dialogs have windows of their own.
        (activity as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<androidx.fragment.app.DialogFragment>()
            ?.forEach { dialog -> dialog.dialog?.window?.decorView?.let { out.println("Dialog ${dialog.javaClass.simpleName}:"); print(it, 1) } }
        val file = File(System.getProperty("buildDir", "target"), "start-screen.png")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("Picture: ${file.absolutePath}")
    }

    /**
     * Lets the start flow run for real (its steps run on RxJava's io threads and post back to the
     * main looper) until the activity starts another one, or for [seconds] at most.
     */
    private fun settle(activity: Activity, seconds: Int = 15): Intent? {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun tapFirstStartButton(activity: Activity): Boolean {
        for (name in listOf("consent_button", "use_now_button")) {
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            val button = activity.window.decorView.findViewById<View>(id) ?: continue
            if (!button.isShown) continue
            out.println("${activity.javaClass.simpleName}: tap #$name")
            button.performClick()
            return true
        }
        return false
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        out.println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    private fun launcherActivity(): String? {
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(File("src/main/AndroidManifest.xml"))
        val ns = "http://schemas.android.com/apk/res/android"
        val pkg = doc.documentElement.getAttribute("package")
        val activities = doc.getElementsByTagName("activity")
        for (i in 0 until activities.length) {
            val a = activities.item(i) as org.w3c.dom.Element
            val categories = a.getElementsByTagName("category")
            val launcher = (0 until categories.length).any {
                (categories.item(it) as org.w3c.dom.Element).getAttributeNS(ns, "name") == Intent.CATEGORY_LAUNCHER
            }
            if (launcher) return a.getAttributeNS(ns, "name").let { if (it.startsWith(".")) pkg + it else it }
        }
        return null
    }
}
