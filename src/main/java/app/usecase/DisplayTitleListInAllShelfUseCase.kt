/*
 * Supplies a title list: a logged-out user gets an empty list. A logged-in user gets unlocked
 * titles for a membership status read from preferences, with null entries removed, all inside a
 * named performance trace.
 */
package app.usecase

import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.model.LockStatus
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class DisplayTitleListInAllShelfUseCase(private val loginRepository: LoginStateStore,
                                        private val titleRepository: TitleRepository,
                                        private val preferenceRepository: PreferenceStore) {

    /**
     * Uses the shared PerformanceMonitoringRepositoryImpl object rather than an injected tracer.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 会員ステータスを返す
     */
    private fun resolveMemberStatus(): MemberStatus {
        // The subscription flag is checked first, so if both preferences are true the result is
        // MEMBER_STATUS_SUBSCRIPTION; if neither is true, it is MEMBER_STATUS_NONE_SUBSCRIPTION.
        return when {
            //定期会員
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) ->
                MemberStatus.MEMBER_STATUS_SUBSCRIPTION

            //定期会員ではない場合
            //雑誌定期会員
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) ->
                MemberStatus.MEMBER_STATUS_MAGAZINE

            else ->
                MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }

    /***
     * 棚一覧に必要なタイトルリストを取得する
     */
    fun queryAllTitles(): Single<List<SimpleTitleEntity>> =
        performanceMonitoringRepository.monitorSingle("DisplayTitleListInAllShelfUseCase#queryAllTitle") {
            //ログイン済ではない場合は空リストを返却
            if (loginRepository.isLoggedIn()) {
                // Membership is resolved again on each query, so a preference change takes effect
                // on the next call; filterNotNull drops null rows returned by the repository.
                titleRepository.queryTitleListEntity(false, false, lockStatus = LockStatus.Unlock, memberStatus = resolveMemberStatus())
                    .map { it.filterNotNull() }
            } else {
                Single.just(emptyList())
            }
        }
}
