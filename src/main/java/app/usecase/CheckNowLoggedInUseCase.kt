/*
 * Reads and writes the logged-in and logged-out state held by the LoginStateStore, wrapping each
 * access in a start/stop trace pair named after the method so the shared tracer records how long
 * it took.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.LoginStateStore
import app.repository.PerformanceTracer

/**
 * ログインの有無をチェックするためのユースケース
 */
class CheckNowLoggedInUseCase(private val loginRepository: LoginStateStore) {

    /**
     * Every instance uses the same PerformanceMonitoringRepositoryImpl object rather than a tracer
     * passed in, so traces from all these use cases go to one place.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * ログインしているか
     */
    fun isLoggedIn(): Boolean {
        performanceMonitoringRepository.startTrace("CheckNowLoggedInUseCase#isLoggedIn")
        val isLoggedIn = loginRepository.isLoggedIn()
        performanceMonitoringRepository.stopTrace("CheckNowLoggedInUseCase#isLoggedIn")
        return isLoggedIn
    }

    /**
     * ログアウトしているか
     */
    fun isLoggedOut(): Boolean {
        performanceMonitoringRepository.startTrace("CheckNowLoggedInUseCase#isLoggedOut")
        // Logged-out is read as its own store property, not derived by negating isLoggedIn().
        val isLoggedOut = loginRepository.isLoggedOut
        performanceMonitoringRepository.stopTrace("CheckNowLoggedInUseCase#isLoggedOut")
        return isLoggedOut
    }

    /**
     * ログアウト状態を設定する
     */
    fun setLoggedOut(value: Boolean) {
        performanceMonitoringRepository.startTrace("CheckNowLoggedInUseCase#setLoggedOut")
        // The trace is stopped only after the write returns, so the recorded time includes the
        // store's write.
        loginRepository.isLoggedOut = value
        performanceMonitoringRepository.stopTrace("CheckNowLoggedInUseCase#setLoggedOut")
    }

}
