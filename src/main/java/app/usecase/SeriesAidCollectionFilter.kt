/*
 * Removes the filterAids entries from the incoming series AIds, then passes the distinct remainder
 * to syncItemDetailNoneTitleSetup through the use case's dao and returns its set of collection
 * ids.
 */
package app.usecase

import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

class SeriesAidCollectionFilter(private val filterAids: List<AId>?, private val useCase: SyncShelfListUseCase) :
    (List<AId>) -> Single<Set<CollectionId>> {
    override fun invoke(seriesAidList: List<AId>): Single<Set<CollectionId>> {
        // minus drops every occurrence of each filter id, so [a,b,a,c] minus [a] gives [b,c]. A
        // null filter leaves the list unchanged.
        val filterdSeriesAidList = filterAids?.let { seriesAidList.minus(it) } ?: seriesAidList
        return if (filterdSeriesAidList.isEmpty()){
            // An empty remainder gives an empty set without any sync call.
            Single.just(setOf())
        } else {
            useCase.syncItemDetailUseCase.syncItemDetailNoneTitleSetup(
            filterdSeriesAidList.distinct(),
            syncDao = useCase.dao)}
    }


}
