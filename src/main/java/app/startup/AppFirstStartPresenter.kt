/*
 * Presents the first-start screen, holding the activity, an initialize-bookstore use case and a
 * CompositeDisposable for subscriptions; finishOnResultCode closes the activity only for the
 * companion's single result code.
 */
package app.startup

import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.usecase2.InitializeBookStoreUseCase
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity

/**
 * Presenter class for App first start screen
 */
class AppFirstStartPresenter(
    private val view: AppFirstStartActivity,
    private val initializeBookStoreUseCase: InitializeBookStoreUseCase,
) {
    private val disposables = CompositeDisposable()

    /**
     * Clear all disposables.
     */
    fun clearDisposables() {
        // clear disposes the tracked subscriptions but leaves the container usable for later
        // additions.
        disposables.clear()
    }

    /**
     * Finish activity if resultCode matches
     */
    fun finishOnResultCode(resultCode: Int) {
        if (resultCode == RESULT_FINISH) {
            view.finish()
        }
    }

    companion object {
        private const val RESULT_FINISH = 63353609
    }
}
