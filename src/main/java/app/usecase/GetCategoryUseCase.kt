/*
 * Fetches the category list from the repository, either unfiltered or through the safe search
 * query, each as a Single timed under its own trace name.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import io.reactivex.rxjava3.core.Single
import app.repository.CategoryRepository
import app.repository.PerformanceTracer

class GetCategoryUseCase(private val categoryRepository: CategoryRepository) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getCategoryList(): Single<List<Category>> {
        return performanceMonitoringRepository.monitorSingle("GetCategoryUseCase#getCategoryList") {
            categoryRepository.queryCategoryList()
        }
    }

    /**
     * Uses the repository's safe search query; the choice between this and getCategoryList is left
     * to the caller.
     */
    fun getCategoryListSafeSearch(): Single<List<Category>> {
        return performanceMonitoringRepository.monitorSingle("GetCategoryUseCase#getCategoryListSafeSearch") {
            categoryRepository.queryCategoryListSafeSearch()
        }
    }
}
