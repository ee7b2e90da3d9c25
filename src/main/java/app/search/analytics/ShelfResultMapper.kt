package app.search.analytics

import app.model.SearchCriteria
import jb.b_2
import jb.f_2
import kotlin.jvm.internal.Lambda

object ShelfResultMapper : Lambda<f_2>(1), Function1<List<SearchCriteria>, f_2> {
    override operator fun invoke(it: List<SearchCriteria>): f_2 {
        // Fewer than 20 criteria give b_2.i(). Twenty or more give a LoadFailedException.
        return if (it.size < 20) {
            b_2.i()
        } else {
            b_2.p(SearchResultPresenter.LoadFailedException())
        }
    }
}
