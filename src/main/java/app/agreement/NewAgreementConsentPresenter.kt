/*
 * Turns the consent screen's user actions into settings updates, navigation and analytics events,
 * and calls back into NewAgreementConsentFragment for anything visible. Agreeing clears the
 * new-agreement flag, then runs the launch-pattern check off the main thread and picks the next
 * screen from its result. All subscriptions share one CompositeDisposable, which the fragment
 * disposes when its view is destroyed.
 */
package app.agreement

import app.dialog.DialogAction
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.UpdateLocalSettingUseCase
import app.usecase2.AppStartUseCase as AdoptLaunchPatternUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class NewAgreementConsentPresenter(
    private val view: NewAgreementConsentFragment,
    private val displayLocalSettingUseCase: DisplayLocalSettingUseCase,
    private val updateLocalSettingUseCase: UpdateLocalSettingUseCase,
    private val adoptLaunchPatternUseCase: AdoptLaunchPatternUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    private val disposables = CompositeDisposable()

    fun onAgreeClicked() {
        // The flag is cleared before the check runs, so it stays cleared even if the check fails;
        // a failure is only logged and the user stays on this screen.
        updateLocalSettingUseCase.setNewAgreementStatusNeeded(false)

        // 別スレッドで実行し、メインスレッドで結果を受け取る
        disposables.add(adoptLaunchPatternUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    // パターン判定結果による画面遷移
                    when (result) {
                        // SHOW_HOME ends first start in the host activity, and every other result
                        // moves on to the welcome screen.
                        AdoptLaunchPatternUseCase.Result.SHOW_HOME -> {
                            view.finishFirstStart()
                        }
                        else -> {
                            view.showNextScreen()
                        }
                    }
                },
                { LogUtils.printError(it) }
            )
        )

        // The agree event is recorded at once, without waiting for the asynchronous result.
        analyticsEventUseCase.trackEvent(
            AnalyticsEvent.AnalyticsEventType.NEW_AGREEMENT_CONSENT_AGREE
        )
    }

    fun onDisagreeClicked() {
        // What happens after a refusal depends on the popup's button, which onMessageDialogResult
        // handles.
        view.showDialog(
            DialogComponent.Builder.createMessagePopup(
                "N0091"
            )
        )
        analyticsEventUseCase.trackEvent(
            AnalyticsEvent.AnalyticsEventType.NEW_AGREEMENT_CONSENT_NOT_AGREE
        )
    }

    fun onTermsClicked() {
        view.showTermsOfService()
        analyticsEventUseCase.trackEvent(
            AnalyticsEvent.AnalyticsEventType.NEW_AGREEMENT_CONSENT_TERMS_OF_SERVICE
        )
    }

    fun trackScreenView() {
        analyticsUseCase.trackScreen(
            AnalyticsEvent.ScreenType.NEW_AGREEMENT
        )
    }

    fun disposeSubscriptions() {
        disposables.dispose()
    }

    fun onMessageDialogResult(dialogId: Int, dialogType: DialogAction?) {
        when {
            // Only a MOVE action on the disagree dialog id opens the store; any other id or
            // action, including a null action, is ignored.
            dialogId == DIALOG_ID_DISAGREE && dialogType == DialogAction.MOVE -> {
                view.openChromeStore()
            }
            // 他のケースは何もしない
        }
    }

    fun showAppVersion() {
        val version = displayLocalSettingUseCase.getApplicationVersion()
        view.showAppVersion(version)
    }

    companion object {
        private const val DIALOG_ID_DISAGREE = 63353573
    }
}
