/*
 * Gives the screen that looks for the next item to read two values: the installed app version name
 * and the item that follows a given position in a collection. Both lookups go through the
 * performance tracer, and each is delegated unchanged to its repository.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

import app.repository.ItemRepository
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer

import io.reactivex.rxjava3.core.Single

/**
 * @property itemRepository DB・アイテムリポ
 * @property packageRepository 検索・パッケージリポ
 * @property performanceMonitoring モニタリングリポ
 */
class GetNextReadItemUseCase(
        private val itemRepository: ItemRepository,
        private val packageRepository: PackageVersionProvider) {

    /**
     * Fixed to the PerformanceMonitoringRepositoryImpl object rather than injected.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * アプリ・バージョン取得
     */
    fun getApplicationVersion(): String? {

        performanceMonitoring.startTrace(
            traceName = "GetNextReadItemUseCase#getApplicationVersion")

        // The trace is stopped in also, so it ends only after the version name, possibly null, has
        // been read.
        return packageRepository.getPackageVersionName().also {
            performanceMonitoring.stopTrace(
                traceName = "GetNextReadItemUseCase#getApplicationVersion")
        }
    }

    /**
     * 次アイテム監視
     *
     * @param collectionId ID・コレクション
     * @param index インデックス
     * @return[Single] 次アイテム
     */
    fun observeNextItem(collectionId: CollectionId, index: Int): Single<Entities.ItemEntity> {

        // Traced under the repository method's name; the Single is returned as built by
        // monitorSingle, and the query runs only when it is subscribed.
        return performanceMonitoring.monitorSingle(
            "GetNextReadItemUseCase#getTargetNextItem",
            method = {
                itemRepository.getTargetNextItem(collectionId, index)
            })
    }
}
