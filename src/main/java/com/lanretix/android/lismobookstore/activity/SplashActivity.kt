/*
 * A launch screen builds its start-up use case graph, then hands control to SplashPresenter in
 * onCreate and leaves through another screen or a plain finish. The presenter receives this
 * activity as its first argument. The public methods openShelf, openAppFirstStart, showDialog and
 * finishSplash are the exits it can reach. Dialogs are not shown directly: they are posted to an
 * ActivityExecutionHandler. The lifecycle callbacks keep that handler's activity reference and its
 * paused or resumed state current. Dialog button presses come back through onDialogButtonClick and
 * go straight to the presenter. The activity also serves as the event sender for every
 * FirebaseEventParameterRepositoryImpl in the graph.
 */
package com.lanretix.android.lismobookstore.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ReadEndPageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.CleanLogRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.DarkModeRepositoryImpl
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
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.CrashlyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.SynapseRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

import app.dialog.DialogAction

import app.ui.ActivityExecutionHandler

import splash.SplashPresenter

import app.usecase.AnalyticsEvent
import app.usecase.CleanLogUseCase
import app.usecase.DarkModeSwitchUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.ImportCredentialUseCase
import app.usecase.LogOutputUseCase
import usecase.LoginUseCase
import app.usecase.LogoutUseCase
import app.usecase.MonitorPerformanceUseCase
import app.login.LogoutPresenter

import app.usecase2.AppStartUseCase
import app.usecase2.InitializeAuthenticationServiceUseCase
import app.usecase2.InitializeBookStoreUseCase
import app.usecase2.InitializeSynapseUseCase
import app.usecase2.PrepareLoggingUseCase as LogOutputPreparer
import app.usecase2.PrepareAppLaunchUseCase
import app.usecase2.RemoveAppIconBadgeUseCase
import app.usecase2.SetCrashlyticsKeyValuesUseCase
/**
 * The class implements two callback interfaces so it can be passed as "this" to two kinds of
 * object. Dialog components report button clicks to it. Each FirebaseEventParameterRepositoryImpl
 * built in the graph asks it for the screen id through getEventScreenId.
 */
class SplashActivity :
    AppCompatActivity(),
    DialogComponent.ButtonActionListener,
    FirebaseEventParameterRepositoryImpl.FirebaseEventSender {
    
    /**
     * The whole use case graph is built as a property initializer, so it exists before onCreate
     * runs. Each FirebaseEventParameterRepositoryImpl(this) is a separate instance, and each holds
     * this activity as its FirebaseEventSender. LoginUseCase is also built twice with the same
     * repositories, once for credential import and once for the logout presenter (LogoutPresenter).
     */
    val splashPresenter = SplashPresenter(
        this,
        PrepareAppLaunchUseCase(
            LogOutputPreparer(
                LogOutputUseCase(
                    CleanLogUseCase(CleanLogRepositoryImpl()),
                    PreferenceRepositoryImpl
                )
            ),
            InitializeBookStoreUseCase(DrmRepositoryImpl),
            InitializeAuthenticationServiceUseCase(
                ImportCredentialUseCase(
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
                    PreferenceRepositoryImpl,
                    LOLaUserAuthorizationRepositoryImpl,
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
                            DownloaderDownloadRepositoryImpl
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
                        AnalyticsEvent(
                            AnalyticsRepositoryImpl,
                            PreferenceRepositoryImpl
                        )
                    ),
                    FirebaseEventParameterRepositoryImpl(this)
                )
            ),
            InitializeSynapseUseCase(SynapseRepositoryImpl),
            SetCrashlyticsKeyValuesUseCase(CrashlyticsRepositoryImpl),
            RemoveAppIconBadgeUseCase(PreferenceRepositoryImpl, ShortcutBadgerRepositoryImpl),
            AppStartUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, AppStartAnalyticsRepositoryImpl),
            DarkModeSwitchUseCase(PreferenceRepositoryImpl, DarkModeRepositoryImpl),
            AppStartAnalyticsRepositoryImpl
        ),
        FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
        MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl)
    )
    
    /**
     * This is initialised after splashPresenter in declaration order. It is only used from
     * lifecycle callbacks and showDialog, all of which run after construction.
     */
    val lifecycleHandler = ActivityExecutionHandler()
    
    /**
     * Hands a dialog to the lifecycle handler instead of showing it at once. Whether and when it
     * appears is left to the handler, whose state is driven by onCreate, onPause, onResume and
     * onDestroy.
     */
    fun showDialog(dialog: DialogComponent) {
        // The message uses what = 2 and carries the dialog as its obj. The handler must treat code
        // 2 as a dialog request, so changing the number here means changing it there too.
        lifecycleHandler.sendMessage(lifecycleHandler.obtainMessage(2, dialog))
    }
    
    /**
     * Starts the shelf screen, then closes the splash screen so that Back from the shelf does not
     * return here.
     */
    fun openShelf() {
        startActivity(Intent(this, ShelfActivity::class.java).apply {
            // Inside apply the receiver is the new Intent, which has no intent property. So
            // "intent" here is this activity's launching Intent, and its extras are copied onto
            // the shelf Intent. If the launch carried no extras, the let block is skipped and the
            // shelf Intent has none.
            intent.extras?.let { putExtras(it) }
        })
        // Finishing after startActivity removes the splash screen from the back stack. If this
        // were dropped, Back would lead the user to the splash screen again.
        finish()
    }
    
    /**
     * Opens the first-start flow in the mode the caller chooses. Unlike openShelf, the launching
     * Intent's extras are not forwarded here.
     */
    fun openAppFirstStart(launchPattern: AppFirstStartActivity.LaunchPattern) {
        startActivity(
            AppFirstStartActivity.createIntent(
                context = this,
                launchPattern = launchPattern
            )
        )
        // This finish is for the same reason as in openShelf: the splash screen must not stay
        // under the next screen.
        finish()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the presenter runs, so any view work the presenter triggers has
        // content to act on.
        setContentView(R.layout.activity_splash)
        // The handler is given this activity before the presenter starts. Any dialog requested
        // while the presenter runs onCreate is shown through showDialog, which uses this handler.
        lifecycleHandler.setActivity(this)
        // The presenter is given intent = null even though the activity has a launching Intent.
        // The launch extras reach the next screen only through openShelf, not through the
        // presenter.
        splashPresenter.onCreate(savedInstanceState = savedInstanceState, intent = null)
        // The orientation is chosen from a boolean resource, so the resource qualifiers decide
        // what counts as a tablet. When is_tablet is true, rotation is left to the system. When it
        // is false, the screen is locked to portrait. This is set after the presenter's onCreate
        // has returned.
        requestedOrientation = when (resources.getBoolean(R.bool.is_tablet)) {
            true -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            false -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Clears the handler's activity reference once the activity is destroyed, so messages
        // handled later do not reach a dead activity through it.
        lifecycleHandler.setActivity(null)
    }
    
    override fun onPause() {
        super.onPause()
        // Tells the handler the activity is no longer in the foreground. resume() in onResume
        // undoes this, and the two must stay paired.
        lifecycleHandler.pause()
    }
    
    override fun onResume() {
        super.onResume()
        // The handler is resumed before the current-activity update, both after super.onResume().
        lifecycleHandler.resume()
        (applicationContext as? GarranoApplication)?.setCurrentActivity(this)
    }
    
    /**
     * Receives clicks from DialogComponent dialogs shown through showDialog.
     */
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isSwitchOn: Boolean,
        tag: Int,
        action: DialogAction?,
        args: Bundle?
    ) {
        // Only the tag and action are passed on. The button, isSwitchOn and args are not used. The
        // presenter therefore tells dialogs apart by tag alone.
        splashPresenter.onDialogAction(tag = tag, action = action)
    }
    
    /**
     * Closes the splash screen without starting another activity. This differs from openShelf and
     * openAppFirstStart, which each start a screen first.
     */
    fun finishSplash() {
        finish()
    }
    
    override fun getEventScreenId(): String {
        // This is a fixed identifier for this screen. It is returned to each
        // FirebaseEventParameterRepositoryImpl that was given this activity as its
        // FirebaseEventSender.
        return "1030210108"
    }
    
}
