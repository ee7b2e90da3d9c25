/*
 * Answers the information list screen's questions about login, shelf lock and the stored
 * notification count, and sets the lock status. Each method reads or writes one store, wrapped in
 * a trace named after the method. The class holds no state besides the tracer, so the calls can
 * come in any order.
 */
package app.usecase

import app.model.LockStatus
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.NotificationDao
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * お知らせ画面（タブの一覧）の処理のusecase
 *
 * The login state, the shelf lock state and the number of stored notifications that the
 * information list screen shows.
 */
class DisplayInfoListUseCase(
    private val loginRepository: LoginStateStore,
    private val notificationRepository: NotificationDao,
    private val lockStatusRepository: LockStatusStore
) {
    /**
     * Assigned the object itself rather than injected, so every instance shares one tracer.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * ログイン済みかどうか
     */
    fun isLoggedIn(): Boolean {
        // Start and stop use the same name so the trace pairs, and the result is held so stop runs
        // before the return.
        performanceMonitor.startTrace("DisplayInfoListUseCase#isLoggedIn")
        val result = loginRepository.isLoggedIn()
        performanceMonitor.stopTrace("DisplayInfoListUseCase#isLoggedIn")
        return result
    }

    /**
     * 本棚ロック解除中の表示をするかどうか. Only LockStatus.Unlock gives true.
     */
    fun isShowUnLockView(): Boolean {
        performanceMonitor.startTrace("DisplayInfoListUseCase#isShowUnLockView")
        // Any other status, Lock included, gives false.
        val result = lockStatusRepository.getLockStatus() == LockStatus.Unlock
        performanceMonitor.stopTrace("DisplayInfoListUseCase#isShowUnLockView")
        return result
    }

    /**
     * 本棚ロック状態の設定
     */
    fun setLockStatus(lockStatus: LockStatus) {
        performanceMonitor.startTrace("DisplayInfoListUseCase#setLockStatus")
        lockStatusRepository.setLockStatus(lockStatus)
        performanceMonitor.stopTrace("DisplayInfoListUseCase#setLockStatus")
    }

    /**
     * お知らせの件数（既読・未読すべて）
     */
    fun getNotificationCount(): Single<Int> {
        // The query goes to monitorSingle as a lambda, under this method's trace name.
        return performanceMonitor.monitorSingle("DisplayInfoListUseCase#getNotificationCount") {
            notificationRepository.queryNotificationCount()
        }
    }
}
