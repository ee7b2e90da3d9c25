/*
 * Fetches the new-arrival count on the IO scheduler, shows it on the shelf activity on the main
 * thread, and remembers the last value for hasNewNotifications. The subscription is held in a
 * CompositeDisposable, so dispose should be called when the view is torn down; disposables added
 * after that are disposed immediately.
 */
package app.shelf.presenter

import app.usecase.NewArrivalCountUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ShelfNotificationPresenter(private val view: ShelfActivity, private val getNewNotificationUseCase: NewArrivalCountUseCase) {
    private val disposables = CompositeDisposable()

    private var latestNotification: NewArrivalCountUseCase.NewArrivalCount? = null

    fun hasNewNotifications(): Boolean {
        // False before any count has arrived, or when the count is zero or less.
        return latestNotification?.totalCount?.let { it > 0 } ?: false
    }

    fun dispose() {
        disposables.dispose()
    }

    fun subscribeNotifications() {
        disposables.add(getNewNotificationUseCase
                .getNewArrivalCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.showNewArrivalCount(it)
                    // Set after display on the main thread; an error only logs and keeps the
                    // previous value.
                    latestNotification = it
                }, Consumer {
                    LogUtils.logCrash(it)
                })
        )
    }
}
