/*
 * Checks a list of saved search criteria against a limit of 20. It returns a Completable that
 * either completes or fails with SaveSearchCriteriaException. An empty list completes.
 */
package app.search.analytics

import app.model.SearchCriteria
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import kotlin.jvm.internal.Lambda

object ShelfResultMapper : Lambda<CompletableSource>(1), Function1<List<SearchCriteria>, CompletableSource> {
    override operator fun invoke(criteriaList: List<SearchCriteria>): CompletableSource {
        // Fewer than 20 criteria give Completable.complete(). Twenty or more give a SaveSearchCriteriaException.
        return if (criteriaList.size < 20) {
            Completable.complete()
        } else {
            Completable.error(SearchResultPresenter.SaveSearchCriteriaException())
        }
    }
}
