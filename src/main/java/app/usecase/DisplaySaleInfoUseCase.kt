/*
 * Serves sale entries from the sale store, choosing the locked or unlocked list from the current
 * lock status, and marks sales as read either all at once or by id. The read and both updates are
 * returned as Rx sources built inside the tracer's monitor calls under fixed names.
 */
package app.usecase

import app.model.LockStatus
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.SaleStore
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class DisplaySaleInfoUseCase(
    private val saleRepository: SaleStore,
    private val lockStatusRepository: LockStatusStore
) {
    private val tracer: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getSaleList(): Single<List<Entities.SaleEntity>> {
        return tracer.monitorSingle("getSaleList") {
            // The lock status is read again on every call, so a lock change between calls switches
            // which list is queried.
            if (isLocked()) {
                saleRepository.queryLockSaleList()
            } else {
                saleRepository.queryUnLockSaleList()
            }
        }
    }

    fun isLocked(): Boolean {
        // Only LockStatus.Lock counts as locked; every other status selects the unlocked list.
        return (lockStatusRepository.getLockStatus() == LockStatus.Lock)
    }

    fun setAllReadSaleInfo(): Completable {
        return tracer.monitorCompletable("DisplaySaleInfoUseCase#setAllReadSaleInfo") {
            saleRepository.updateAllReadSale()
        }
    }

    fun setReadSaleInfo(saleId: Int): Completable {
        return tracer.monitorCompletable("DisplaySaleInfoUseCase#setReadSaleInfo") {
            saleRepository.updateReadSale(saleId)
        }
    }
}
