/*
 * Reports the window size and a portrait/landscape decision for an Activity. On API 30 and later
 * it uses WindowMetrics, and before that the deprecated Display size calls. getOrientation takes
 * its width and height from getSizeWithoutInsets and its rotation from getDisplay. Every method
 * that takes a nullable Activity returns a sentinel when it is null: null for the sizes,
 * SCREEN_ORIENTATION_UNSPECIFIED for the orientation.
 */
package app.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Display
import android.view.Surface
import android.view.WindowInsets
import timber.log.Timber

object DisplayUtils {
    // Not include Notch, Navigation,...
    @JvmStatic
    fun getSizeWithoutInsets(activity: Activity?): Point? {
        val pt = Point()
        activity ?: return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics

            // Gets all excluding insets
            val windowInsets: WindowInsets = windowMetrics.windowInsets
            // Navigation bars and the display cutout are subtracted even while hidden, so the
            // result does not change as bars show or hide. For example, bounds of 1080x2400 with a
            // 63 top cutout and a 126 bottom navigation bar give 1080x2211.
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout()
            )
            val insetsWidth: Int = insets.right + insets.left
            val insetsHeight: Int = insets.top + insets.bottom

            // Legacy size that Display#getSize reports
            val bounds: Rect = windowMetrics.bounds

            pt.x = bounds.width() - insetsWidth
            pt.y = bounds.height() - insetsHeight
        } else {
            @Suppress("deprecation")
            activity.windowManager.defaultDisplay.getSize(pt)
        }
        return pt
    }

    // Include Notch, Navigation,...
    @JvmStatic
    fun getRealSize(activity: Activity?): Point? {
        val pt = Point()
        activity ?: return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            // Legacy size that Display#getRealSize reports
            val bounds = windowMetrics.bounds
            // Full window bounds, with no insets subtracted.
            pt.x = bounds.width()
            pt.y = bounds.height()
        } else {
            @Suppress("deprecation")
            activity.windowManager.defaultDisplay.getRealSize(pt)
        }
        return pt
    }

    @JvmStatic
    fun getOrientation(activity: Activity?): Int {
        // 縦サイズが横サイズより大きければ縦向きと判定
        /**
         * @return
         * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED (-1): Error
         * Configuration.ORIENTATION_UNDEFINED (0) : Landscape
         * Configuration.ORIENTATION_PORTRAIT (1) : Portrait
         */
        activity ?: return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Orientation is judged from the inset-free size, not the real size.
        val sizeWithoutInsets = getSizeWithoutInsets(activity) ?: return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val width: Int = sizeWithoutInsets.x
        val height: Int = sizeWithoutInsets.y
        return try {
            val rotation = getDisplay(activity)?.rotation
            // A null display leaves rotation null, which matches none of the four constants, so it
            // lands here. In every path, including both catch blocks, the result is PORTRAIT (1)
            // when height exceeds width and ORIENTATION_UNDEFINED (0) otherwise, a square window
            // included. For example, 1080x2211 gives 1.
            if (rotation != Surface.ROTATION_0 &&
                rotation != Surface.ROTATION_90 &&
                rotation != Surface.ROTATION_180 &&
                rotation != Surface.ROTATION_270) {
                // 回転値が無効な状態
                return if (height > width) {
                    Configuration.ORIENTATION_PORTRAIT
                } else {
                    Configuration.ORIENTATION_UNDEFINED
                }
            }
            if (rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270) {
                if (height > width) {
                    Configuration.ORIENTATION_PORTRAIT
                } else {
                    Configuration.ORIENTATION_UNDEFINED
                }
            } else {
                if (height > width) {
                    Configuration.ORIENTATION_PORTRAIT
                } else {
                    Configuration.ORIENTATION_UNDEFINED
                }
            }
        } catch (e: NoSuchMethodError) {
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch. It is
            // logged as a warning, while other exceptions are logged as errors.
            Timber.w(e)
            if (height > width) {
                Configuration.ORIENTATION_PORTRAIT
            } else {
                Configuration.ORIENTATION_UNDEFINED
            }
        }
        catch (e: Exception) {
            Timber.e(e)
            if (height > width) {
                Configuration.ORIENTATION_PORTRAIT
            } else {
                Configuration.ORIENTATION_UNDEFINED
            }
        }
    }

    fun getDisplay(activity: Activity): Display? {
        // API 30 and later read the display from the activity itself; earlier levels use the
        // window manager's default display.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            activity.display
        else @Suppress("deprecation") activity.windowManager.defaultDisplay
    }
}
