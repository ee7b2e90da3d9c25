package app.shelf.presenter

import app.usecase.NewArrivalCountUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import mb.b_2
import ob.e_2

class ShelfNotificationPresenter(private val view: ShelfActivity, private val getNewNotificationUseCase: NewArrivalCountUseCase) {
    private val disposables = b_2()

    private var latestNotification: NewArrivalCountUseCase.NewArrivalCount? = null

    fun hasNewNotifications(): Boolean {
        // A missing result and a count of zero or less both read as no new notifications.
        return latestNotification?.totalCount?.let { it > 0 } ?: false
    }

    fun dispose() {
        disposables.d()
    }

    fun subscribeNotifications() {
        disposables.b(getNewNotificationUseCase
                .getNewArrivalCount()
                .w(ic.a_2.c())
                .q(lb.a_2.a())
                .u(e_2 {
                    view.showNewArrivalCount(it)
                    // This is stored after the view update, so hasNewNotifications still gives the
                    // previous result while showNewArrivalCount runs.
                    latestNotification = it
                }, e_2 {
                    // Errors are only logged, and latestNotification keeps its last value.
                    LogUtils.logCrash(it)
                })
        )
    }
}
