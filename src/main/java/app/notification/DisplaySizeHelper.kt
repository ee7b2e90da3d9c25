/*
 * Scales a size by how wide the current Activity window is compared with a reference width in dp.
 * scaleSize and scaleSizeInt multiply by the ratio from getScaleRatio, which divides the pixel
 * width without insets by the reference width converted to pixels with the display density.
 */
package app.notification

import android.app.Activity
import android.content.Context
import android.graphics.Point
import app.util.DisplayUtils

/**
 * 端末のサイズに応じたサイズのScaleを反映するためのHelper
 */
object DisplaySizeHelper {

    /**
     * baseSizeに、baseScreenWidthDpを基準画面の横サイズとして現在の画面サイズの比率をかける。
     *
     * @param context コンテキスト
     * @param baseSize 基準サイズ
     * @param baseScreenWidthDp  基準画面の横サイズ
     * @return 基準サイズをスケーリングした結果
     */
    fun scaleSize(context: Context, baseSize: Float, baseScreenWidthDp: Int = 375): Float {
        return baseSize * getScaleRatio(context, baseScreenWidthDp)
    }

    /**
     * baseSizeに、baseScreenWidthDpを基準画面の横サイズとして現在の画面サイズの比率をかける。
     *
     * @param context コンテキスト
     * @param baseSize 基準サイズ
     * @param baseScreenWidthDp  基準画面の横サイズ
     * @return 基準サイズをスケーリングした結果
     */
    fun scaleSizeInt(context: Context, baseSize: Int, baseScreenWidthDp: Int): Int {
        // toInt truncates toward zero; a base of 10 with ratio 0.96 gives 9.6 and returns 9.
        return (baseSize * getScaleRatio(context, baseScreenWidthDp)).toInt()
    }

    fun getScaleRatio(context: Context, baseScreenWidth: Int): Float {
        if (baseScreenWidth == 0) {
            return 0f
        }
        // With a width of 1080 px, density 3 and a base of 375, the result is 1080 / 1125 = 0.96.
        return getScreenWidth(context) / (baseScreenWidth * context.resources.displayMetrics.density)
    }

    private fun getScreenWidth(context: Context): Int {
        // A context that is not an Activity, or a null size, gives width 0, so the ratio and every
        // scaled size become 0.
        return (DisplayUtils.getSizeWithoutInsets(context as? Activity) ?: Point(0, 0)).x
    }
}
