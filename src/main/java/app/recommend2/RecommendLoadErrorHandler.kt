/*
 * Forwards a load failure to the presenter for this handler's page index and view type, always
 * with the flag set to true.
 */
package app.recommend2

import app.model.ViewType

class RecommendLoadErrorHandler(
    private val presenter: WellaLioPresenter,
    private val pageIndex: Int,
    private val viewType: ViewType
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        presenter.applyLoadedItemsError(pageIndex, viewType, error, true)
    }
}
