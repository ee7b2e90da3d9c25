/*
 * Adds one search criterion to the saved list. It fetches the current list, puts the new entry at
 * the front, posts the whole list to the server, and writes that same list through the
 * saved-search repository only after the post completes. Fetching goes through a
 * FetchSavedSearchCriteriaUseCase built from the same repositories. A fetch or post failure is
 * rewrapped as a Throwable whose message comes from ConnectionState, picked by whether the network
 * is connected when the error arrives, with the original error kept as the cause.
 */
package app.usecase

import app.constant.ConnectionState
import app.model.SearchCriteria
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.SavedSearchRepository
import app.repository.SearchCriteriaRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * 保存済み検索条件を新規追加
 *
 * 保存済み検索条件をクラウドサーバーへ保存する
 */
class AddSavedSearchCriteriaUseCase(
    private val savedSearchCriteriaRepository: SearchCriteriaRepository,
    private val savedSearchCriteriaListRepository: SavedSearchRepository,
    private val networkRepository: NetworkStatus,
    private val performanceMonitoringRepository: PerformanceTracer,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Built once per instance from this use case's own repositories and firebaseParam, so fetches
     * here report through the same trace and parameter objects.
     */
    private val combinedRepository =
        FetchSavedSearchCriteriaUseCase(
            savedSearchCriteriaRepository,
            savedSearchCriteriaListRepository,
            performanceMonitoringRepository,
            firebaseParam
        )

    /**
     * 検索条件追加の更新登録処理
     *
     * 最新の検索条件は先頭に保持する
     * 既に同じ検索条件が保存されているなら、既存の検索条件を削除し、追加する
     * @return 処理完了通知
     */
    fun addCriteria(searchCriteria: SearchCriteria): Completable {
        // Runs when addCriteria is called, before the returned Completable is subscribed.
        firebaseParam.setCallMethod("AddSavedSearchCriteriaUseCase", "addCriteria", 44)
        return performanceMonitoringRepository.monitorCompletable(
            "AddSavedSearchCriteriaUseCase#addCriteria"
        ) {
            // Order matters here. The list goes to updateSavedSearchCriteria only after
            // postSearchCriteriaList completes, so a failed post skips the repository update. A
            // fetch error ends the chain before anything is posted.
            fetchSavedSearchCriteria()
                .flatMap { searchCriteriaList -> Single.just(insertCriteriaFirst(searchCriteriaList, searchCriteria)) }
                .flatMap { updateList -> postSearchCriteriaList(updateList).andThen(Single.just(updateList)) }
                .flatMapCompletable { updateList -> savedSearchCriteriaListRepository.updateSavedSearchCriteria(updateList) }
        }
    }

    /**
     * 保存済み検索条件を取得
     */
    fun fetchSavedSearchCriteria(): Single<List<SearchCriteria>> {
        // The connection state is checked when the error arrives, not at subscription, so the
        // message reflects the network at failure time.
        return combinedRepository.fetchCriteriaList()
            .onErrorResumeNext { e ->
                val messageId: ConnectionState =
                    if (networkRepository.isConnected()) {
                        ConnectionState.ON_LINE
                    } else {
                        ConnectionState.OFF_LINE
                    }
                Single.error(Throwable(messageId.toMessage(), e))
            }
    }

    /**
     * 保存した検索条件一覧を反映
     *
     * 保存済み検索条件をクラウドサーバーへ保存する
     */
    private fun postSearchCriteriaList(searchCriteriaList: List<SearchCriteria>): Completable {
        // A mutable copy is passed, so the repository gets its own list instance rather than the
        // one later handed to updateSavedSearchCriteria.
        return savedSearchCriteriaRepository.postSearchCriteriaList(
            searchCriteriaList.toMutableList(),
            firebaseParam
        )
            .onErrorResumeNext { e ->
                val messageId: ConnectionState =
                    if (networkRepository.isConnected()) {
                        ConnectionState.ON_LINE
                    } else {
                        ConnectionState.OFF_LINE
                    }
                Completable.error(Throwable(messageId.toMessage(), e))
            }
    }

    /**
     * 保存済み検索条件の先頭に新しい検索条件を追加する
     * @param criteriaList 保存済み検索条件 [SearchCriteria]リスト
     * @param addItem 追加する検索条件 [SearchCriteria]
     * @return searchCriteriaList 新しい検索条件が追加された保存済み検索条件 [SearchCriteria] リスト
     */
    private fun insertCriteriaFirst(
        criteriaList: List<SearchCriteria>,
        addItem: SearchCriteria
    ): List<SearchCriteria> {
        // Works on a copy, leaving the fetched list untouched. Every entry where isSameSearch with
        // addItem is true is dropped, then addItem goes to index 0. For example, [A, B, C] plus B'
        // matching B gives [B', A, C], a new D gives [D, A, B, C], and an empty list gives
        // [addItem]. No size limit is applied.
        val result = criteriaList.toMutableList()
        result.removeIf { it.isSameSearch(addItem) }
        result.add(0, addItem)
        return result
    }

    companion object {
    }
}
