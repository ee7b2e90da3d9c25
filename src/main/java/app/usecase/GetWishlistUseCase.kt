/*
 * Reads the wishlist entry for an aid from the wishlist store, either as a Single or as a direct
 * Boolean check, each timed under its own trace name.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.PerformanceTracer
import app.repository.WishlistDao
import io.reactivex.rxjava3.core.Single

class GetWishlistUseCase(private val sqlWishlistRepository: WishlistDao) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getWishlist(aid: String): Single<WishlistEntity> =
        performanceMonitoringRepository.monitorSingle("GetWishlistUseCase#getWishlist") {
            sqlWishlistRepository.queryWishlist(aid)
        }

    fun hasWishlist(aid: String): Boolean {
        performanceMonitoringRepository.startTrace("GetWishlistUseCase#hasWishlist")
        // Runs synchronously on the calling thread, between startTrace and stopTrace under the
        // same trace name.
        val returnValue = sqlWishlistRepository.existAddedWishlist(aid)
        performanceMonitoringRepository.stopTrace("GetWishlistUseCase#hasWishlist")
        return returnValue
    }
}
