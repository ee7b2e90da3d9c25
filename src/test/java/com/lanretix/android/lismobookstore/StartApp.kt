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
        @BeforeClass
        @JvmStatic
        fun startServer() {
            println("Stand-in bookstore server: ${standin.server.BookstoreServer.start()}")
        }
    }

    @Test
    fun start() {
        val launcher = launcherActivity()
        val cls = launcher?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null) {
            println("The launcher activity ${launcher ?: "(none in the manifest)"} is not in the build yet.")
            return
        }
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(cls as Class<Activity>, Intent(Intent.ACTION_MAIN)).setup().get()
        repeat(10) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
            val next = shadowOf(activity).nextStartedActivity ?: return@repeat
            val nextClass = Class.forName(next.component!!.className)
            println("${activity.javaClass.simpleName} started ${nextClass.simpleName}")
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(nextClass as Class<Activity>, next).setup().get()
        }
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        println("Screen: ${activity.javaClass.name}")
        val root = activity.window.decorView
        print(root, 0)
        val out = File(System.getProperty("buildDir", "target"), "start-screen.png")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${out.absolutePath}")
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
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
