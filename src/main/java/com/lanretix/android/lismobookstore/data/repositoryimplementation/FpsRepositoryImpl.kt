/*
 * Measures frame rate per display event by chaining Choreographer frame callbacks. startObserving
 * adds a Target marker and starts the chain when idle. Each frame appends an Fps sample while any
 * marker remains, and stopObserving averages the samples after its marker. All of this state lives
 * in one shared list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.view.Choreographer
import app.repository.FrameObserver
import app.usecase.MeasureFpsUseCase
import java.util.concurrent.TimeUnit

object FpsRepositoryImpl: Choreographer.FrameCallback, FrameObserver {

    sealed class Measure {
        data class Fps(val fps: Float): Measure()
        data class Target(val target: MeasureFpsUseCase.DisplayEvent): Measure()
    }

    private var choreographer: FrameObserver.FrameCallbackPoster? = null
    private var prevFrameTimeNanos = 0L
    private val measureList = mutableListOf<Measure>()

    override fun doFrame(frameTimeNanos: Long) {
        // Reposting first keeps the chain going; once no Target remains, the list and timestamp
        // reset and the chain ends.
        if (measureList.any { it is Measure.Target } && measureList.size < Int.MAX_VALUE) {
            choreographer?.postFrameCallback(this)
        } else {
            prevFrameTimeNanos = 0L
            measureList.clear()
            return
        }

        if (prevFrameTimeNanos == 0L) {
            prevFrameTimeNanos = frameTimeNanos
            return
        }

        // Frames 16,666,667 ns apart give 1,000,000,000 / 16,666,667 ≈ 60.0.
        val fps =
            TimeUnit.SECONDS.toNanos(1L) / (frameTimeNanos - prevFrameTimeNanos).toFloat()
        measureList.add(Measure.Fps(fps))
        prevFrameTimeNanos = frameTimeNanos
    }

    fun init(wrapper: FrameObserver.FrameCallbackPoster) {
        choreographer = wrapper
    }

    override fun startObserving(target: MeasureFpsUseCase.DisplayEvent) {
        if (measureList.any { it is Measure.Target && it.target == target }) return

        // An empty list means no callback is pending, so only then is the chain started.
        if (measureList.isEmpty()) {
            choreographer?.postFrameCallback(this)
        }
        measureList.add(Measure.Target(target))
    }

    override fun stopObserving(target: MeasureFpsUseCase.DisplayEvent): Float? {
        val measures = measureList.toList()
        val index = measures.lastIndexOf(Measure.Target(target))
        // Null when the target is absent, has no entries after it, or has no Fps after it; for
        // [Target(A), Fps(60), Fps(30)] the result is 45.
        if (index < 0 || index == measures.lastIndex) return null

        val measureSubList = measures.subList(index, measures.lastIndex + 1)
        val fpsMeasureList = measureSubList.filterIsInstance<Measure.Fps>()
        if (fpsMeasureList.isEmpty()) return null

        measureList.remove(Measure.Target(target))
        return fpsMeasureList.map { it.fps }.average().toFloat()
    }
}
