/*
 * Fetches one bookshelf title entity by collection ID from the title repository, passing the
 * lookup to the performance monitor's monitorSingle under the label "TitleUseCase#getTitle".
 */
package app.usecase

import app.repository.PerformanceTracer
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

/**
 * 作品(タイトル)情報取得のユースケース
 *
 * @param titleRepository 本棚の作品テーブルのリポジトリ
 */
class TitleUseCase(private val titleRepository: TitleRepository) {

    /**
     * The monitor is fixed to PerformanceMonitoringRepositoryImpl rather than taken through the
     * constructor, so a test cannot swap it in by passing another instance.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * コレクションIDの作品を取得. Fails when the bookshelf has no title of that collection.
     */
    fun getTitle(collectionId: CollectionId): Single<Entities.TitleEntity> =
        performanceMonitor.monitorSingle("TitleUseCase#getTitle") {
            titleRepository.getTargetTitle(collectionId)
        }
}
