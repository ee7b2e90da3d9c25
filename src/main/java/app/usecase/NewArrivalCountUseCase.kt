/*
 * Counts new arrivals for a logged-in user by running two notification count queries and an
 * ixriVex count query in parallel on the IO scheduler and zipping the results into one
 * NewArrivalCount. A logged-out user gets an all-zero result and no query runs. The zip
 * subscription is kept in a field, so a new request disposes the one before it.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.IxriVexRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SaleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PreferenceKeys as BooleanPreferenceKeys
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.schedulers.Schedulers
import app.model.LockStatus
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.NotificationDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadingDeadlineNoticeDao
import app.repository.SaleStore
import app.repository.lockStatus

class NewArrivalCountUseCase {

    private val notificationRepository: NotificationDao = NotificationRepositoryImpl
    private val ixriVexRepository: ReadingDeadlineNoticeDao = IxriVexRepositoryImpl
    private val saleRepository: SaleStore = SaleRepositoryImpl
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl
    private val lockStatusRepository: LockStatusStore = LockStatusRepositoryImpl
    private val loginRepository: LoginStateStore = LoginRepositoryImpl
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    private var disposable: Disposable? = null

    /**
     * Maps preferences to a level code: 0 when neither flag is set, 1 when the subscription member
     * flag is true, and 2 when only the magazine flag is true; the first flag is checked first, so
     * it wins when both flags are set.
     */
    private fun getSubscriptionLevel(): Int {
        // 未加入
        var subscriptionLevel = 0

        if (preferenceRepository.getPrefBoolean(BooleanPreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)) {
            // 購読会員
            subscriptionLevel = 1
        } else if (preferenceRepository.getPrefBoolean(BooleanPreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)) {
            // 雑誌購読会員
            subscriptionLevel = 2
        }

        return subscriptionLevel
    }

    /**
     * Login is checked when this method is called, not when the result is subscribed; when the
     * user is logged out, all four counts and the total are 0.
     */
    fun getNewArrivalCount() = performanceMonitoringRepository.monitorSingle(
        "新着通知件数取得"
    ) {
        if (loginRepository.isLoggedIn()) {
            createNewArrivalObservable()
        } else {
            Single.just(NewArrivalCount())
        }
    }

    private fun createNewArrivalObservable(): Single<NewArrivalCount> {
        // Single.create defers the queries until subscription, so each subscriber starts a fresh
        // zip.
        return Single.create {
            subscribeNewArrivalCounts(it)
        }
    }

    private fun subscribeNewArrivalCounts(
        emitter: SingleEmitter<NewArrivalCount>,
    ) {
        val notificationFCMObservable =
            notificationRepository.queryNewArrivalNotificationFCMCount()
                .toObservable()
                .subscribeOn(Schedulers.io())
        val notificationREPROObservable =
            notificationRepository.queryNewArrivalNotificationREPROCount()
                .toObservable()
                .subscribeOn(Schedulers.io())
        // getSubscriptionLevel and isLocked run here, while the chain is being built, so a later
        // change to the preferences or the lock state only takes effect with a new subscription.
        val ixriVexObservable =
            ixriVexRepository.queryIxriVexNotificationCount(
                getSubscriptionLevel(),
                isLocked()
            ).toObservable()
                .subscribeOn(Schedulers.io())

        // The field is shared by all subscribers, so a second subscription disposes the first
        // one's zip, and the first emitter then never receives a value.
        disposable?.dispose()
        // zip waits for one value from each source and fails as soon as any source errors; for
        // example, counts of 2, 1 and 3 give a totalCount of 6, with saleCount fixed at 0.
        disposable = Observables.zip(
            notificationFCMObservable,
            notificationREPROObservable,
            ixriVexObservable
        ) { notificationFCMCount: Int,
            notificationREPROCount: Int,
            ixriVexCount: Int
            ->
            return@zip NewArrivalCount(
                notificationFCMCount = notificationFCMCount,
                notificationREPROCount = notificationREPROCount,
                ixriVexCount = ixriVexCount,
                0
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    emitter.onSuccess(it)
                },
                {
                    emitter.onError(it)
                }
            )
        // Disposing the subscription to the returned Single also disposes the zip and its queries.
        emitter.setDisposable(disposable)
    }

    private fun isLocked(): Boolean {
        val lockStatus = lockStatusRepository.lockStatus
        return lockStatus == LockStatus.Lock
    }

    /**
     * totalCount is computed once at construction as the sum of all four counts.
     */
    data class NewArrivalCount(
        val notificationFCMCount: Int = 0,
        val notificationREPROCount: Int = 0,
        val ixriVexCount: Int = 0,
        val saleCount: Int = 0
    ) {
        val totalCount = notificationFCMCount + notificationREPROCount + ixriVexCount + saleCount
    }
}
