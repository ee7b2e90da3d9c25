/*
 * Loads the user's followed collections one page at a time, and reads or writes the lock status
 * that decides the unlock view. Fetching makes two repository calls in sequence. The follow list
 * returns a total count and a value that is passed to a second collection fetch, and the count is
 * then paired with that fetch's result. Each public method runs inside a performance trace named
 * after the class and method.
 */
package app.usecase

import app.model.LockStatus
import app.repository.CollectionRepository
import app.repository.LockStatusRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class DisplayFollowingCollectionsUseCase(
	private val apiFollowRepository: CollectionRepository,
	private val lockStatusRepository: LockStatusRepository,
	private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

	/**
	 * Shared tracer: monitorSingle wraps the Single-returning fetch, while the synchronous methods
	 * pair startTrace with stopTrace around their work.
	 */
	private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

	/**
	 * フォローコレクションを取得します。
	 *
	 * @return フォローコレクション
	 */
	fun fetchFollowCollectionList(pageNum: Int, pageSize: Int, sortType: Int): Single<Pair<Int, List<GetCollectionResponse>>> {
		firebaseParam.setCallMethod("DisplayFollowingCollectionsUseCase", "fetchFollowCollectionList", 34)
		return performanceMonitor.monitorSingle("DisplayFollowingCollectionsUseCase#fetchFollowCollectionList") {
			// Written in flatMap and read in map; map only runs after the second fetch emits, so
			// it sees the count from the first call, e.g. a first result of (42, ids) yields
			// Pair(42, collections).
			var totalCount = 0
			apiFollowRepository.fetchFollowCollection(
				pageNum,
				pageSize,
				firebaseParam
			).flatMap { pair ->
				totalCount = pair.first
				apiFollowRepository.fetchCollection(pair.second, sortType, firebaseParam)
			}.map {
				Pair(totalCount, it)
			}
		}
	}

	/**
	 * ロック解除ビューを表示するか判定します。
	 */
	fun isShowUnLockView(): Boolean {
		performanceMonitor.startTrace("DisplayFollowingCollectionsUseCase#isShowUnLockView")
		// True only for LockStatus.Unlock; any other status means the view is not shown.
		val isShow = lockStatusRepository.getLockStatus() == LockStatus.Unlock
		performanceMonitor.stopTrace("DisplayFollowingCollectionsUseCase#isShowUnLockView")
		return isShow
	}

	/**
	 * ロック状態をロックに設定します。
	 */
	fun setLockStatus() {
		performanceMonitor.startTrace("DisplayFollowingCollectionsUseCase#setLockStatus")
		// Writes Lock unconditionally, so isShowUnLockView returns false afterwards unless
		// something sets Unlock again.
		lockStatusRepository.setLockStatus(LockStatus.Lock)
		performanceMonitor.stopTrace("DisplayFollowingCollectionsUseCase#setLockStatus")
	}

	companion object
}
