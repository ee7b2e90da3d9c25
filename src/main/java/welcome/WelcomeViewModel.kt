/*
 * Drives the welcome screen of the first start: its buttons call in here, and it answers by
 * telling the fragment to finish the first start, open the user policy, or show the auto-sync
 * question. The sign-in presenter is built once, through initialize, from login and logout use
 * cases wired to the app's repositories. A login started by onLoginClicked runs as a subscription
 * held in disposables, so dispose is what stops a sign-in still in progress. onIntentDelivered
 * follows a successful login and picks between the auto-sync question and the shelf from a saved
 * preference.
 */
package welcome

import android.view.View
import app.login.LogoutPresenter
import app.login.SignInPresenter
import app.preference.PreferenceKeys
import app.usecase.AnalyticsEvent
import app.usecase.ErrorMessageUseCase
import app.usecase.LogoutUseCase
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAuthorizationFunctionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiCoreTokenRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserAttributeUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlAnnotationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryCategoryRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryKeywordRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlReadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlSearchHistoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import io.reactivex.rxjava3.disposables.CompositeDisposable
import usecase.LoginUseCase

/**
 * ウェルカム画面のViewModel
 *
 * The first start offers two ways on: use the app at once without an account, or log in. A
 * login hands its reload intent back to the fragment (deliverIntent), and the first start then
 * ends on the auto-sync confirmation, or on the shelf once auto sync has been asked about.
 */
class WelcomeViewModel(
    private val view: WelcomeFragment,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Holds the login subscriptions; dispose clears it, which cancels a sign-in still running, and
     * because clear is used rather than dispose, later adds still work.
     */
    private val disposables = CompositeDisposable()

    /**
     * The login presenter reports to the fragment, which is the ActivityResultHandler of this
     * screen.
     */
    private var loginPresenter: SignInPresenter? = null

    /**
     * Builds the login presenter while the fragment is created, so the first tap on the login
     * button starts the sign-in at once.
     */
    fun initialize() {
        // The null check makes initialize safe to call again, as onLoginClicked does on every tap:
        // the presenter, and the use cases inside it, are built only once per view model.
        if (loginPresenter == null) {
            loginPresenter = createLoginPresenter()
        }
    }

    /**
     * Without an account the first start ends here and the shelf opens.
     */
    fun onUseNowClicked() {
        view.finishFirstStart()
    }

    /**
     * Starts the sign-in. The button stays disabled while it runs. The result comes back through
     * deliverIntent (success) or the presenter's own error dialogs.
     */
    fun onLoginClicked(button: View, firebaseParam: FirebaseEventParameterRepositoryImpl) {
        // If the fragment is not attached to an activity, the tap does nothing: no presenter is
        // built and no sign-in starts.
        val activity = view.activity ?: return
        // Covers a tap that comes before initialize ran; when the presenter exists already this is
        // a no-op.
        initialize()
        // loginPresenter is a mutable property, so this local copy is what lets the compiler treat
        // it as non-null; after initialize it is set, so the return is not taken.
        val presenter = loginPresenter ?: return
        // The firebaseParam given to performLogin is this method's argument, not the constructor
        // property that createLoginUseCase passes on. Success needs no work here and an error is
        // only logged; the subscription goes into disposables so dispose can cancel it.
        presenter.performLogin(
            activity,
            button = button,
            isNotificationCallback = true,
            firebaseParam = firebaseParam
        ).subscribe(
            { },
            { LogUtils.printError(it) }
        ).let(disposables::add)
    }

    /**
     * Only forwards to the fragment, which shows the user policy.
     */
    fun onTermsLinkClicked() {
        view.openUserPolicy()
    }

    /**
     * Auto sync is asked about once; ConfirmAutoSyncFragment records the question.
     */
    fun needsAutoSyncConfirmation(): Boolean =
        !PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_CONFIRMED)

    /**
     * The login succeeded: the auto-sync question comes first if it was never asked, otherwise
     * the first start ends.
     */
    fun onIntentDelivered() {
        // If ConfirmAutoSyncFragment was shown once before, the preference is set and
        // finishFirstStart runs; otherwise the question is shown, and that screen records it as
        // soon as it is created.
        if (needsAutoSyncConfirmation()) {
            view.showConfirmAutoSync()
        } else {
            view.finishFirstStart()
        }
    }

    /**
     * Clearing drops any running sign-in subscription so its callbacks no longer run;
     * loginPresenter is kept, so a later tap reuses it.
     */
    fun dispose() {
        disposables.clear()
    }

    /**
     * Builds a new LoginUseCase on every call, from the repositories as they are plus the
     * constructor's firebaseParam; createLoginPresenter calls it twice, so the sign-in and the
     * logout presenter each get their own instance.
     */
    private fun createLoginUseCase(): LoginUseCase = LoginUseCase(
        DrmRepositoryImpl,
        PreferenceRepositoryImpl,
        ApiAuthorizationFunctionRepositoryImpl,
        LOLaUserAuthorizationRepositoryImpl,
        ApiUserAttributeUpdateRepositoryImpl,
        FileRepositoryImpl,
        ApiCoreTokenRepositoryImpl,
        LoginRepositoryImpl,
        ReproRepositoryImpl,
        firebaseParam
    )

    /**
     * Wires the sign-in presenter: the fragment as its view, the login use case, a logout
     * presenter built on the same repositories, and an error message use case. Only initialize
     * calls this, so the whole graph is built at most once per view model.
     */
    private fun createLoginPresenter(): SignInPresenter = SignInPresenter(
        view,
        createLoginUseCase(),
        ResultCodeRepositoryImpl,
        LOLaUserAuthorizationRepositoryImpl,
        analyticsUseCase,
        LogoutPresenter(
            LogoutUseCase(
                ApiAuthorizationFunctionRepositoryImpl,
                SqlTimelineRepositoryImpl,
                SqlStarRepositoryImpl,
                ApiStarRepositoryImpl,
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                firebaseParam,
                PreferenceRepositoryImpl,
                LOLaUserAuthorizationRepositoryImpl,
                DrmRepositoryImpl,
                FileRepositoryImpl,
                BroadcastRepositoryImpl,
                SqlAnnotationRepositoryImpl,
                ReadEndPageRepositoryImpl,
                SqlReadRepositoryImpl,
                NotificationRepositoryImpl,
                ShelfRepositoryImpl,
                SqlDirectoryCategoryRelationRepositoryImpl,
                SqlDirectoryKeywordRelationRepositoryImpl,
                SqlDirectoryTitleRelationRepositoryImpl,
                SqlDirectoryUpdateRepositoryImpl,
                SqlSearchHistoryRepositoryImpl,
                SyncShelfRepositoryImpl,
                ItemRepositoryImpl,
                TitleRepositoryImpl,
                SavedSearchCriteriaListRepositoryImpl,
                DownloaderDownloadRepositoryImpl
            ),
            createLoginUseCase(),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
        ),
        ErrorMessageUseCase(ResultCodeRepositoryImpl, PreferenceRepositoryImpl)
    )
}
