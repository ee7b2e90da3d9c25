package app.repository

import jb.b_2
import jb.v_2

/**
 * アプリ起動のパフォーマンスを計測する
 */
interface AppStartTracer {
    fun startAppStartTrace(isTermsAgree: Boolean, isTopTabLaunch: Boolean)

    /**
     * Overloaded for v_2 and b_2. Each returns the same stream type it is given.
     */
    fun <T> putAppStartAttribute(method: v_2<T>, attributeKey: String): v_2<T>
    fun putAppStartAttribute(method: b_2, attributeKey: String): b_2

    /**
     * count is nullable.
     */
    fun stopAppStartTraceIfNeed(count: Int?, isReadFromCache: Boolean)
    fun cancelAppStartTrace()

    fun startTraceAppStartAttribute(attrKey: String)

    fun stopTraceAppStartAttribute(attrKey: String)
}
