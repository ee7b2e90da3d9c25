/*
 * Supplies the reading-deadline notice screen with its data and settings. It rebuilds the notice
 * table, reads counts and lists filtered by lock state and member status, maps read-state codes to
 * view-model values, and reads or writes the browser-confirm preference. Reactive calls run inside
 * the tracer's monitorCompletable or monitorSingle. Synchronous calls are bracketed by startTrace
 * and stopTrace using the same method-name key. getIxriVexCount and getIxriVexList both call
 * getMemberStatus inside their monitored blocks, so its own trace runs within theirs.
 */
package app.usecase

import app.model.LockStatus
import app.preference.PreferenceKeys
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadingDeadlineNoticeDao
import app.repository.ResourceProvider
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.ixrivex.viewmodel.IxriVexViewModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/***
 * 再生期限通知Topの処理のusecase
 *
 */
class DisplayIxriVexUseCase constructor(
    private val ixriVexRepository: ReadingDeadlineNoticeDao,
    private val lockStatusRepository: LockStatusStore,
    private val preferenceRepository: PreferenceStore,
    private val appResourceRepository: ResourceProvider,
    private val packageRepository: PackageVersionProvider,
    private val loginRepository: LoginStateStore
) {
    /**
     * The tracer is not a constructor parameter: every instance of this use case reports to the
     * same PerformanceMonitoringRepositoryImpl value.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /***
     * 再生期限通知データベースデータ生成メソッド
     */
    fun createReadingDeadlineNotice(): Completable {
        return performanceMonitor.monitorCompletable("DisplayIxriVexUseCase#createReadingDeadlineNotice") {
            // Deleting before creating rebuilds the table instead of adding to old rows. andThen
            // starts the creation only after the deletion completes, and a deletion error skips
            // the creation and is passed downstream.
            return@monitorCompletable ixriVexRepository.deleteReadingDeadlineNotice().andThen(
                    ixriVexRepository.createReadingDeadlineNotice())
        }
    }

    /***
     * アプリバージョン取得メソッド
     * @return アプリバージョン
     */
    fun getApplicationVersion(): String {
        // The key must match the one given to stopTrace below, or the measurement is not closed
        // under the same name.
        performanceMonitor.startTrace("DisplayIxriVexUseCase#getApplicationVersion")
        val result = packageRepository.getPackageVersionName()
        performanceMonitor.stopTrace("DisplayIxriVexUseCase#getApplicationVersion")
        return result
    }

    /***
     * 定期購読メンバ状態取得メソッド
     *
     * @return 0:通常 1:定期購読 2:マガジン定期購読
     */
    fun getMemberStatus() : Int {
        // The subscription flag is checked first, so a user with both flags set gets 1, not 2.
        // With neither flag set, the result stays 0.
        performanceMonitor.startTrace("DisplayIxriVexUseCase#getMemberStatus")
        //通常メンバ
        var memberStatus: Int = 0

        //定期購読メンバ、マガジン定期購読メンバ判定
        if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)) {
            //定期購読メンバ
            memberStatus = 1

        }  else if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)) {
            //マガジン定期購読メンバ
            memberStatus = 2
        }
        // There is no early return above, so this stop runs on every path that reaches it.
        performanceMonitor.stopTrace("DisplayIxriVexUseCase#getMemberStatus")
        return memberStatus
    }

    /***
     * 再生期限通知の件数を取得
     *
     * @return 再生期限通知の件数
     */
    fun getIxriVexCount(): Single<Int> {
        return performanceMonitor.monitorSingle("DisplayIxriVexUseCase#getIxriVexCount") {
            // Any status other than LockStatus.Lock is treated as unlocked.
            val isLocked: Boolean = lockStatusRepository.getLockStatus() == LockStatus.Lock
            // The count query receives the member code (0, 1 or 2) together with the lock flag.
            return@monitorSingle ixriVexRepository.queryIxriVexNotificationCount(getMemberStatus(), isLocked)
        }
    }

    /***
     * 再生期限が近いアイテム一覧の取得
     *
     * @return ItemEntity リスト
     */
    fun getIxriVexItemList(): Single<List<Entities.ItemEntity>> {
        return performanceMonitor.monitorSingle("DisplayIxriVexUseCase#getIxriVexItemList") {
            return@monitorSingle ixriVexRepository.queryIxriVexItemList()
        }
    }

    /***
     * 再生期限通知データベースデータ取得
     * @return List<ReadingDeadlineNoticeEntity> 再生期限通知データベースデータ
     */
    fun getIxriVexList() : Single<List<Entities.ReadingDeadlineNoticeEntity>> {
        return performanceMonitor.monitorSingle("DisplayIxriVexUseCase#getIxriVexList") {
            //ロック状態取得
            val lock = lockStatusRepository.getLockStatus()

            //定期購読メンバ状態取得
            val memberStatus = getMemberStatus()

            // The lock state only chooses which query runs. Both queries receive the same member
            // code.
            if (lock == LockStatus.Lock) {
                return@monitorSingle ixriVexRepository.queryLockIxriVexList(memberStatus)
            } else {
                return@monitorSingle ixriVexRepository.queryUnlockIxriVexList(memberStatus)
            }
        }
    }

    /***
     * 既読ステータス取得
     * @param readType 既読ステータス
     * @return IxriVexViewModel.ReadType
     */
    fun getReadType(readType: Int?): IxriVexViewModel.ReadType {
        performanceMonitor.startTrace("DisplayIxriVexUseCase#getReadType")
        // For example, 1 gives READING and 2 gives READ. Null, 0, 3 or any other value falls
        // through to UNREAD.
        val result: IxriVexViewModel.ReadType = when (readType) {
            1 -> IxriVexViewModel.ReadType.READING
            2 -> IxriVexViewModel.ReadType.READ
            else -> IxriVexViewModel.ReadType.UNREAD
        }
        performanceMonitor.stopTrace("DisplayIxriVexUseCase#getReadType")
        return result
    }

    /***
     * 次回ダイアログ表示をしない場合 = True
     * @return Boolean
     */
    fun isIgnoreShowBrowserConfirm(): Boolean {
        performanceMonitor.startTrace("DisplayIxriVexUseCase#isIgnoreShowBrowserConfirm")
        // setIgnoreShowBrowserConfirm writes true to this same key, so after that call this method
        // returns true.
        val result = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG)
        performanceMonitor.stopTrace("DisplayIxriVexUseCase#isIgnoreShowBrowserConfirm")
        return result
    }

    /***
     * 既読状態に変更（全）
     */
    fun setAllReadIxriVexInfo(): Completable {
        return performanceMonitor.monitorCompletable("DisplayIxriVexUseCase#setAllReadIxriVexInfo") {
            // Marks every notice as read in one repository update, while setReadIxriVexInfo passes
            // a single read-type code.
            return@monitorCompletable ixriVexRepository.updateAllReadNotification()
        }
    }

    /***
     * ダイアログ非表示状態に変更
     */
    fun setIgnoreShowBrowserConfirm() {
        performanceMonitor.startTrace("DisplayIxriVexUseCase#setIgnoreShowBrowserConfirm")
        // Only true is ever written here. Nothing in this class sets the key back to false.
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true)
        performanceMonitor.stopTrace("DisplayIxriVexUseCase#setIgnoreShowBrowserConfirm")
    }

    /***
     * 既読を変更したデータベース更新を行う
     */
    fun setReadIxriVexInfo(readType: Int): Completable {
        return performanceMonitor.monitorCompletable("DisplayIxriVexUseCase#setReadIxriVexInfo") {
            // The read-type code is passed to the DAO unchanged, with no mapping like the one in
            // getReadType.
            return@monitorCompletable ixriVexRepository.updateReadNotification(readType)
        }
    }

    /***
     * ログイン済みかどうか
     * @return ログイン状態
     */
    fun isLogin(): Boolean {
        performanceMonitor.startTrace("DisplayIxriVexUseCase#isLogin")
        val result = loginRepository.isLoggedIn()
        performanceMonitor.stopTrace("DisplayIxriVexUseCase#isLogin")
        return result
    }
}
