package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Bitmap helpers of the reader's screen capture: debug captures saved as PNG, and the checks that
 * tell whether a surface has been drawn (against a reference frame or a background colour).
 */
object BitmapUtils {
    /** The frame the next [isChangedFromReference] compares with; a private copy. */
    private var reference: Bitmap? = null

    /** "capture_<prefix>_<index>_<time>.png" (index -1 when the page is not known). */
    @JvmStatic
    fun makeFileName(prefix: String?, index: Int): String =
        String.format(Locale.US, "capture_%s_%d_%d.png", prefix ?: "", index, System.currentTimeMillis())

    /**
     * Saves the bitmap, scaled by [scale], as PNG under the app's files dir in "capture/".
     * Returns false when it could not be written.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String, scale: Float): Boolean {
        val dir = File(context.filesDir, "capture")
        if (!dir.isDirectory && !dir.mkdirs()) return false
        val w = max(1, (bitmap.width * scale).roundToInt())
        val h = max(1, (bitmap.height * scale).roundToInt())
        val scaled = if (w == bitmap.width && h == bitmap.height) bitmap else Bitmap.createScaledBitmap(bitmap, w, h, true)
        return try {
            FileOutputStream(File(dir, fileName)).use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            false
        } finally {
            if (scaled !== bitmap) scaled.recycle()
        }
    }

    /** Keeps a copy of the bitmap as the reference frame (null clears it). */
    @JvmStatic
    @Synchronized
    fun setReference(bitmap: Bitmap?) {
        reference?.recycle()
        reference = bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
    }

    /**
     * True when the bitmap differs from the reference frame: another size, or a pixel whose colour
     * channel differs by more than [tolerance]. With no reference every bitmap counts as changed.
     */
    @JvmStatic
    @Synchronized
    fun isChangedFromReference(bitmap: Bitmap, tolerance: Int): Boolean {
        val ref = reference ?: return true
        if (ref.width != bitmap.width || ref.height != bitmap.height) return true
        val w = bitmap.width
        val a = IntArray(w)
        val b = IntArray(w)
        for (y in 0 until bitmap.height) {
            bitmap.getPixels(a, 0, w, 0, y, w, 1)
            ref.getPixels(b, 0, w, 0, y, w, 1)
            for (x in 0 until w) {
                if (a[x] != b[x] && differs(a[x], b[x], tolerance)) return true
            }
        }
        return false
    }

    /**
     * True when some pixel has another colour than [color]. The first and last [excludeLines] rows
     * are not looked at (the bars the web view may draw there).
     */
    @JvmStatic
    fun hasPixelsOtherThan(bitmap: Bitmap, color: Int, excludeLines: Int): Boolean {
        val w = bitmap.width
        val row = IntArray(w)
        for (y in excludeLines until bitmap.height - excludeLines) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1)
            for (x in 0 until w) {
                if (row[x] != color) return true
            }
        }
        return false
    }

    private fun differs(c1: Int, c2: Int, tolerance: Int): Boolean =
        abs(Color.red(c1) - Color.red(c2)) > tolerance ||
            abs(Color.green(c1) - Color.green(c2)) > tolerance ||
            abs(Color.blue(c1) - Color.blue(c2)) > tolerance ||
            abs(Color.alpha(c1) - Color.alpha(c2)) > tolerance
}
