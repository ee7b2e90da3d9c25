/*
 * Gets the category list for input. It passes the safeSearch flag unchanged to the repository and
 * times the Single under a fixed trace name.
 */
package app.usecase

import app.repository.CategoryRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import io.reactivex.rxjava3.core.Single

class DisplayInputCategoryUseCase(
    private val categoryRepository: CategoryRepository
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getCategory(safeSearch: Boolean): Single<List<Category>> {
        // The trace wraps the repository Single as it is returned, with no mapping or error
        // handling.
        return performanceMonitoring.monitorSingle("DisplayInputCategoryUseCase#getCategory") {
            categoryRepository.queryCategoryList(safeSearch)
        }
    }
}
