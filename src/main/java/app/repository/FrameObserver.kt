package app.repository

import android.view.Choreographer
import app.usecase.MeasureFpsUseCase

/**
 * stopObserving returns a nullable Float, so callers must handle null. It takes the event to stop
 * as an argument.
 */
interface FrameObserver {
    /**
     * 計算の実行中のフレームの FPS を算出するために、
     * 1フレーム毎にフレーム更新通知をして FPS を監視する監視を開始する
     *
     * @param displayEvent 計測対象のイベント
     */
    fun startObserving(target: MeasureFpsUseCase.DisplayEvent)

    /**
     * 監視を停止し、停止時の Fps を返す
     *
     * @return 停止時の Fps
     */
    fun stopObserving(target: MeasureFpsUseCase.DisplayEvent): Float?

    /**
     * フレーム更新の通知をするためのインターフェース
     *
     */
    interface FrameCallbackPoster {
        /**
         * フレーム更新の通知をする
         *
         * @param frameCallback フレーム更新時のコールバック
         */
        fun postFrameCallback(frameCallback: Choreographer.FrameCallback)
    }
}
