/*
 * Sums the new-arrival counts and writes the total to the app icon badge, as a Completable that
 * never fails.
 */
package app.usecase2

import app.repository.BadgeCounter
import app.usecase.NewArrivalCountUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class CountInformationUseCase(
    private val shortcutBadgerRepository: BadgeCounter,
    private val getNewNotificationUseCase: NewArrivalCountUseCase
) {
    fun execute(): Completable {
        // This log runs when execute is called, not when the Completable is subscribed.
        LogUtils.logMessage("CountInformationUseCase#updateInformationCountBadge()")
        return getNewNotificationUseCase.getNewArrivalCount()
                .flatMapCompletable { counts ->
                    val totalCount = counts.notificationFCMCount +
                            counts.notificationREPROCount +
                            counts.ixriVexCount +
                            counts.saleCount
                    shortcutBadgerRepository.applyCount(totalCount)
                    Completable.complete()
                }
                .onErrorComplete()
    }
}
