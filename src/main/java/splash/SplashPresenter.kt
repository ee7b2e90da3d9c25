package splash

import android.content.Intent
import android.os.Bundle
import app.dialog.DialogAction
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase2.AppStartUseCase
import app.usecase2.PrepareAppLaunchUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * スプラッシュ画面のプレゼンター
 *
 * Runs the launch preparation (logging, DRM init, authentication, Synapse, Crashlytics, badge,
 * dark mode) and opens the screen it decides: the welcome screen on a first start, the consent to
 * new terms, or the shelf. A failed preparation shows an error dialog whose closing ends the
 * splash.
 */
class SplashPresenter(
    private val view: SplashActivity,
    private val prepareAppLaunchUseCase: PrepareAppLaunchUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase
) {
    private val disposables = CompositeDisposable()

    /**
     * The preparation runs on the io scheduler and the transition on the main thread, after the
     * activity has finished its own onCreate.
     */
    fun onCreate(savedInstanceState: Bundle?, intent: Intent?) {
        firebaseAnalyticsUseCase.sendScreenName(view, view.getEventScreenId(), PAGE_NAME)
        disposables.add(
            prepareAppLaunchUseCase.prepareLaunch(view, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ transition ->
                    LogUtils.logMessage("SplashPresenter#onCreate transition=$transition")
                    when (transition) {
                        AppStartUseCase.LaunchTransition.SHOW_WELCOME ->
                            view.openAppFirstStart(AppFirstStartActivity.LaunchPattern.WELCOME)
                        AppStartUseCase.LaunchTransition.SHOW_NEW_AGREEMENT ->
                            view.openAppFirstStart(AppFirstStartActivity.LaunchPattern.NEW_AGREEMENT)
                        else -> view.openShelf()
                    }
                }, { error ->
                    LogUtils.printError(error)
                    view.showDialog(
                        DialogComponent.create(
                            "C0028",
                            eventScreenId = view.getEventScreenId(),
                            className = "SplashPresenter",
                            methodName = "onCreate",
                            lineNumber = 56
                        )
                    )
                })
        )
    }

    /**
     * The only dialog of this screen is the launch error: closing it, by any button, ends the
     * splash.
     */
    fun onDialogAction(tag: Int, action: DialogAction?) {
        LogUtils.logMessage("SplashPresenter#onDialogAction tag=$tag action=$action")
        disposables.clear()
        view.finishSplash()
    }

    companion object {
        private const val PAGE_NAME = "SplashActivity"
    }
}
