/*
 * Starts a subscription list load for logged-in users only, dropping both the list and any error;
 * logged-out users get an immediate completion.
 */
package app.usecase2

import app.repository.LoginStateStore
import app.usecase.GetSimpleSubscriptionUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

/**
 * サブスクの一覧を取得するユースケース
 */
class FetchSimpleSubscriptionUseCase(
    private val getSimpleSubscriptionUseCase: GetSimpleSubscriptionUseCase,
    private val loginRepository: LoginStateStore,
) {

    fun fetchSubscription(): Completable {
        // Login state is read when fetchSubscription is called, not when the Completable is
        // subscribed to.
        return if (loginRepository.isLoggedIn().not()) {
            Completable.complete()
        } else {
            LogUtils.logMessage("FetchSimpleSubscriptionUseCase#fetchSubscription()")
            getSimpleSubscriptionUseCase.getSubscriptionList().ignoreElement().onErrorComplete()
        }
    }
}
