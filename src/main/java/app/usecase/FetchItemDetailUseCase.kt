/*
 * Fetches product item info through the API-backed item detail and wish item list repositories and
 * turns their results into lists. Before each call it records the class, the method and a number
 * on the firebase parameter object. That same object is then passed into the repository call, so
 * both methods share its state and each overwrites what the other set. Each request is built
 * inside the tracer's monitorSingle under its own name.
 */
package app.usecase

import android.annotation.SuppressLint
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishItemListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import app.repository.ItemDetailRepository
import app.repository.PerformanceTracer
import app.repository.WishItemListRepository
import io.reactivex.rxjava3.core.Single

@SuppressLint("CheckResult")
class FetchItemDetailUseCase(private val firebaseParam:FirebaseEventParameterRepositoryImpl
) {

    private val tracer: PerformanceTracer = PerformanceMonitoringRepositoryImpl

        private var limit=12

        /**
         * Both repositories are Kotlin objects rather than constructed instances, so every
         * instance of this use case shares them.
         */
        private val wishItemListRepository: WishItemListRepository =
            ApiWishItemListRepositoryImpl

        private val itemDetailRepository: ItemDetailRepository = ApiItemDetailRepositoryImpl

    init {
        limit = 10
    }

    fun fetchItemDetailList(aidList: List<String>): Single<List<ProductItemInfo>> {
        // This runs before the Single is built, so the values are already set when the repository
        // receives firebaseParam.
        firebaseParam.setCallMethod("FetchItemDetailUseCase","fetchItemDetailList",60)
        return tracer.monitorSingle("FetchItemDetailUseCase#fetchItemDetailList") {
            // toList copies whatever collection the repository emits into a List.
            itemDetailRepository.fetchItemDetailList(aidList,firebaseParam).map { it.toList() }
        }
    }

    fun fetchItemsWithAidList(list: List<AId>): Single<Pair<List<ProductItemInfo>, Int>> {
        firebaseParam.setCallMethod("FetchItemDetailUseCase","fetchItemsWithAidList",36)
        return tracer.monitorSingle("FetchItemDetailUseCase#fetchItemsWithAidList") {
            // Only the first element of the repository's pair becomes a List; the Int is passed
            // through unchanged.
            wishItemListRepository.fetchWishItemListInAllCategory(list,firebaseParam).map { Pair(it.first.toList(), it.second) }
        }
    }
}
