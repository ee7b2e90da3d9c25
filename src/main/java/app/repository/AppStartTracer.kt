package app.repository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * アプリ起動のパフォーマンスを計測する
 */
interface AppStartTracer {
    fun startAppStartTrace(isFirstStart: Boolean, isProcessStarted: Boolean)

    /**
     * Overloaded for Single and Completable. Each returns the same stream type it is given.
     */
    fun <T : Any> putAppStartAttribute(method: Single<T>, attributeKey: String): Single<T>
    fun putAppStartAttribute(method: Completable, attributeKey: String): Completable

    /**
     * count is nullable.
     */
    fun stopAppStartTraceIfNeed(count: Int?, isReadFromCache: Boolean)
    fun cancelAppStartTrace()

    fun startTraceAppStartAttribute(attrKey: String)

    fun stopTraceAppStartAttribute(attrKey: String)
}

/** AppStartTracer under the name its callers use. */
typealias AppStartAnalyticsRepository = AppStartTracer
