/*
 * Drops the filterAids from the series AIds and syncs item details for what remains.
 */
package app.usecase

import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable

class SeriesAidFilter(private val filterAids: List<AId>?, private val useCase: SyncShelfListUseCase) :
    (List<AId>) -> Completable {
    override fun invoke(seriesAidList: List<AId>): Completable {
        // minus removes every copy of each filter id. A null filterAids keeps the whole list.
        val filterdSeriesAidList = filterAids?.let { seriesAidList.minus(it) } ?: seriesAidList
        // If nothing remains, the Completable completes without syncing anything.
        return if (filterdSeriesAidList.isEmpty()){
            Completable.complete()
        } else {
            // Duplicates are removed before syncing, so [b,c,b] syncs b and c once each.
            useCase.syncItemDetailUseCase.syncItemDetail(
            filterdSeriesAidList.distinct(),
            syncDao = useCase.dao)}
    }


}
