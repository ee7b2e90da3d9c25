/*
 * Base fragment for the SDK30 migration flow that shares one lazily built ShelfPermissionPresenter
 * with its subclasses and feeds it lifecycle, permission, child-fragment and dialog events.
 * onCreate restores the presenter's state, onSaveInstanceState writes it back into the bundle, and
 * onResume notifies it each time. A message-dialog result stores a (requestCode, intent) pair, and
 * the matching button click either starts that intent or opens ConfirmAutoSyncFragment. Every
 * click is then reported to the presenter. startLogin runs a separately built SignInPresenter on
 * the io scheduler, and its subscription is cleared in onDestroy.
 */
package app.basefragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialog.DialogAction
import app.login.ActivityResultHandler
import app.login.LogoutPresenter
import app.login.SignInPresenter
import app.usecase.AnalyticsEvent
import app.usecase.ErrorMessageUseCase
import usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RequestPermissionUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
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
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.DialogInfo
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import ui.autosync.ConfirmAutoSyncFragment

/**
 * SDK30移行処理を行うBaseFragment
 *  権限チェックや、移行処理時のダイアログ表示などをおこなう
 */
abstract class BaseMigrationFragment : BaseFragment(), DialogComponent.ButtonActionListener,
    ActivityResultHandler {

    /**
     * Both are redeclared abstract, so each concrete migration fragment must supply its own page
     * name and screen id instead of inheriting one.
     */
    abstract override fun getPageName(): String
    abstract override fun getEventScreenId(): String
    /**
     * Kept lazy because requireContext() throws before the fragment is attached. The body runs on
     * the first read of permissionPresenter, normally from onCreate, when a context exists.
     */
    private val permissionPresenterLazy = lazy {
        val manageCoachMarkUseCase = ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl)
        val requestPermissionUseCase = RequestPermissionUseCase(requireContext(), PreferenceRepositoryImpl)
        ShelfPermissionPresenter(this, manageCoachMarkUseCase, requestPermissionUseCase)
    }

    /**
     * Every read after the first returns the same instance, so state restored in onCreate and
     * saved in onSaveInstanceState belongs to one presenter object.
     */
    val permissionPresenter: ShelfPermissionPresenter
        get() = permissionPresenterLazy.value

    /**
     * Built only on the first startLogin call. The LogoutPresenter gets its own LogoutUseCase and
     * a second LoginUseCase. Each FirebaseEventParameterRepositoryImpl(this) call constructs a new
     * instance around this fragment.
     */
    private val loginUseCaseLazy = lazy {
        SignInPresenter(
            this, LoginUseCase(
                DrmRepositoryImpl,
                PreferenceRepositoryImpl,
                ApiAuthorizationFunctionRepositoryImpl,
                LOLaUserAuthorizationRepositoryImpl,
                ApiUserAttributeUpdateRepositoryImpl,
                FileRepositoryImpl,
                ApiCoreTokenRepositoryImpl,
                LoginRepositoryImpl,
                ReproRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            ResultCodeRepositoryImpl,
            LOLaUserAuthorizationRepositoryImpl,
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            LogoutPresenter(
                LogoutUseCase(
                    ApiAuthorizationFunctionRepositoryImpl,
                    SqlTimelineRepositoryImpl,
                    SqlStarRepositoryImpl,
                    ApiStarRepositoryImpl,
                    ApiWishListRepositoryImpl,
                    SqlWishlistRepositoryImpl,
                    UserAttributeRepositoryImpl,
                    FirebaseEventParameterRepositoryImpl(this),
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
                    DownloaderDownloadRepositoryImpl,
                ),
                LoginUseCase(
                    DrmRepositoryImpl,
                    PreferenceRepositoryImpl,
                    ApiAuthorizationFunctionRepositoryImpl,
                    LOLaUserAuthorizationRepositoryImpl,
                    ApiUserAttributeUpdateRepositoryImpl,
                    FileRepositoryImpl,
                    ApiCoreTokenRepositoryImpl,
                    LoginRepositoryImpl,
                    ReproRepositoryImpl,
                    FirebaseEventParameterRepositoryImpl(this)
                ),
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            ),
            ErrorMessageUseCase(
                ResultCodeRepositoryImpl, PreferenceRepositoryImpl
            )
        )
    }

    /**
     * Reading this property triggers construction of the whole SignInPresenter graph above. Here
     * only startLogin reads it.
     */
    private val loginUseCase: SignInPresenter
        get() = loginUseCaseLazy.value

    /**
     * Set by onMessageDialogResult only when the intent is non-null, and consumed only by a click
     * whose requestCode matches. For example, with (5, intent) stored, a click with code 7 leaves
     * it in place and a later click with code 5 uses and clears it.
     */
    private var pendingActivityResult: Pair<Int, Intent>? = null

    /**
     * Holds the most recently built SDK30 migration DialogInfo and is replaced on every
     * showSdk30MigrationDialog call.
     */
    private var messageDialog: DialogInfo? = null

    /**
     * Collects the login subscriptions so that onDestroy can cancel them.
     */
    private val loginDisposables = CompositeDisposable()

    // 権限許可画面からのレスポンス（先頭の結果のみ渡す）
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            for (entry in permissions.entries) {
                // Only the first entry the result map yields is forwarded, and the loop stops
                // after one pass. An empty map forwards nothing. The launcher is registered in a
                // property initializer, which runs during construction, before the fragment is
                // created, as AndroidX requires.
                permissionPresenter.onPermissionResult(entry)
                break
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null on a first creation and is passed as is. When a subclass
        // returns false, onCreate makes no presenter call; initPresenter offers the same call with
        // null.
        if (shouldHandleSavedState()) {
            permissionPresenter.onViewCreated(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after creation.
        permissionPresenter.onResumeAfterMove()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes into the same bundle after the base class, and onCreate hands that
        // bundle back to it on re-creation.
        permissionPresenter.saveState(outState)
    }

    override fun onDestroy() {
        // Clearing before super cancels any running login, so its log callbacks no longer run once
        // the fragment is gone. The composite stays usable after clear.
        loginDisposables.clear()
        super.onDestroy()
    }

    /**
     * ViewCreated処理メソッド
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and added again on each onViewCreated. A result is delivered only while the view
        // lifecycle is at least STARTED.
        childFragmentManager.setFragmentResultListener(
            "request_key_sdk30_migration",
            viewLifecycleOwner
        ) { requestKey: String, result: Bundle ->
            // 引き継ぎ結果ハンドリング
            if ("request_key_sdk30_migration" == requestKey) {
                // The result Bundle from the child fragment goes to permissionPresenter.onCreate, not
                // onViewCreated.
                permissionPresenter.onCreate(result)
            }
        }
    }

    /**
     * Initializes and attaches the presenter to the view manually.
     */
    fun initPresenter() {
        // Uses the same presenter entry point as onCreate but gives it no saved state, so nothing
        // is restored.
        permissionPresenter.onViewCreated(null)
    }

    /**
     * Returns whether to restore the presenter state from savedInstanceState.
     * Can be overridden to customize the behavior.
     *
     * @return true if the presenter state should be restored, false otherwise.
     */
    open fun shouldHandleSavedState(): Boolean = true

    /**
     * Passes the flag to the permissionPresenter.
     * Can be overridden to customize the behavior.
     *
     * @param active the flag to pass
     */
    open fun setPresenterActive(active: Boolean) {
        // The flag goes to onReturnFromSettings unchanged. An override that skips super leaves
        // that presenter call out.
        permissionPresenter.onReturnFromSettings(active)
    }

    /**
     * Notifies the permissionPresenter.
     * Can be overridden to add additional behavior.
     */
    open fun onPresenterStarted() {
        // An override that skips super means the presenter never receives onResumed from here.
        permissionPresenter.onResumed()
    }

    /**
     * アプリ設定画面への遷移
     */
    fun openAppSettings() {
        // Does nothing while the fragment has no context. The URI has the form
        // package:<packageName>, which selects this app's details screen.
        context?.let {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", it.packageName, null)
            startActivity(intent)
        }
    }

    /**
     * Requests multiple permissions.
     *
     * @param permissions the permissions to request
     */
    fun requestPermissions(permissions: Array<String>) {
        // The outcome comes back through permissionLauncher, which hands only one entry to the
        // presenter.
        permissionLauncher.launch(permissions)
    }

    override fun deliverIntent(intent: Intent?) {
        // Every delivery, whatever the intent, goes to the migration screen.
        showMigrationDialog()
    }

    /**
     * メッセージダイアログ（SDK30以前からの引き継ぎあり）を表示する
     */
    fun showSdk30MigrationDialog() {
        messageDialog = null
        messageDialog = DialogInfo.createBuilder(DialogInfo.Type.SDK30_MIGRATION)
        messageDialog?.let { (activity as? BaseFragment.FragmentHost)?.showDialogFragment(it, this) }
    }

    /**
     * ルートに戻り、次の画面をプッシュする
     */
    private fun showMigrationDialog() {
        // Also reached from onDialogButtonClick when a coach mark is still needed.
        popBackStack()
        showFragment(ConfirmAutoSyncFragment.newInstance(), true)
    }

    /**
     * Handles the result of the message dialog.
     * Can be overridden to add additional behavior.
     *
     * @param messageDialogFragment the dialog fragment
     * @param requestCode the request code of the activity that was started for result
     * @param intent the data returned by the activity
     */
    override fun onMessageDialogResult(
        messageDialogFragment: DialogComponent,
        requestCode: Int,
        intent: Intent?,
    ) {
        // A null intent leaves any earlier pending result in place. The dialog is shown in both
        // cases; its answer comes back through onDialogButtonClick.
        intent?.let {
            // A later non-null intent overwrites an earlier pending pair, even if its request code
            // differs.
            pendingActivityResult = requestCode to it
        }
        showDialog(messageDialogFragment)
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        clickedPositive: Boolean,
        requestCode: Int,
        buttonType: DialogAction?,
        result: Bundle?,
    ) {
        // Runs on every click, but acts only when the click's requestCode equals the stored one.
        pendingActivityResult?.let {
            if (requestCode == it.first) {
                // With no coach mark needed, the stored intent is started. Otherwise the stored
                // intent is dropped and the migration screen opens.
                if (permissionPresenter.isCoachMarkNeeded().not()) {
                    startActivity(it.second)
                } else {
                    showMigrationDialog()
                }
                // Cleared in both branches, so a second click with the same code neither starts
                // the intent again nor reopens the screen.
                pendingActivityResult = null
            }
        }
        // Reported on every click, matched or not, and always after the pending pair has been
        // handled.
        permissionPresenter.onMigrationResult(clickedPositive, requestCode, buttonType)
    }

    /**
     * Continues with migration depending on its state.
     * Can be overridden to add additional behavior.
     */
    open fun releasePresenter() {
        // An override that skips super leaves proceedByMigrationState uncalled.
        permissionPresenter.proceedByMigrationState()
    }

    /**
     * Must be implemented by the subclass.
     */
    abstract fun startMigration()

    /**
     * Does nothing when the fragment has no activity. isCoachMarkNeeded is read once, at call
     * time. The log callbacks run on whichever thread the Single emits on, because no observeOn is
     * applied. A null message logs nothing. Repeated calls each add a new subscription.
     */
    fun startLogin(sender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender) {
        activity?.let {
            loginDisposables.add(loginUseCase.performLogin(it, null, permissionPresenter.isCoachMarkNeeded(), firebaseParam = FirebaseEventParameterRepositoryImpl(sender))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { loginResult -> loginResult.message?.let { message -> LogUtils.logMessage(message) } },
                    { error -> error.message?.let { message -> LogUtils.logMessage(message) } }
                ))
        }
    }
}
