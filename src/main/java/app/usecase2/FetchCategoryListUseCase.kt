/*
 * Refreshes the stored category list by having the repository fetch and insert it. The shared
 * event parameter object is tagged with this caller first, and errors are dropped, so the returned
 * Completable always completes.
 */
package app.usecase2

import app.repository.CategoryRepository
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable

/**
 * カテゴリを取得するユースケース
 */
class FetchCategoryListUseCase(
    private val categoryRepository: CategoryRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {

    fun fetchCategoryList(): Completable {
        // The tag is set when fetchCategoryList is called, before the returned Completable is
        // subscribed to.
        firebaseParam.setCallMethod(
            CLASS_NAME_USE_CASE,
            METHOD_NAME_FETCH_CATEGORY_LIST,
            28,
        )
        LogUtils.logMessage(FETCH_CATEGORY_LIST_MESSAGE)
        return categoryRepository.fetchAndInsertCategoryList(firebaseParam).onErrorComplete()
    }

    companion object {
        private const val CLASS_NAME_USE_CASE = "FetchCategoryListUseCase"
        private const val METHOD_NAME_FETCH_CATEGORY_LIST = "fetchCategoryList"
        private const val FETCH_CATEGORY_LIST_MESSAGE = "FetchCategoryListUseCase#fetchCategoryList()"
    }
}
