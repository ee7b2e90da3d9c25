package com.lanretix.android.lismobookstore.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.agreement.NewAgreementConsentFragment
import app.startup.AppFirstStartPresenter
import app.usecase2.InitializeBookStoreUseCase
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.receiver.HideProgressBroadcastReceiver
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import welcome.WelcomeFragment

/**
 * 初回起動画面
 *
 * Hosts the first-start screens that SplashActivity opens before the shelf: the welcome screen on
 * the very first start, or the consent to new terms when they changed. When they are done the
 * shelf opens as the root of a new task; the shelf's launch flow then clears the first-start
 * flags.
 */
class AppFirstStartActivity : AppCompatActivity(), BaseFragment.FragmentHost {

    /** Which first-start screen opens first. */
    enum class LaunchPattern {
        /** 初回起動: ウェルカム画面 */
        WELCOME,

        /** 規約の更新: 新規約の同意画面 */
        NEW_AGREEMENT
    }

    private val presenter = AppFirstStartPresenter(this, InitializeBookStoreUseCase(DrmRepositoryImpl))

    private val hideProgressReceiver = HideProgressBroadcastReceiver()

    private lateinit var progressView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createContentView())

        requestedOrientation = if (resources.getBoolean(R.bool.is_tablet)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The login presenter tells this screen to hide its progress with this broadcast.
        ContextCompat.registerReceiver(
            this,
            hideProgressReceiver,
            IntentFilter(ACTION_HIDE_PROGRESS),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // A recreated activity keeps the fragment it had.
        if (savedInstanceState == null) {
            val fragment = when (launchPattern(intent)) {
                LaunchPattern.NEW_AGREEMENT -> NewAgreementConsentFragment.newInstance()
                LaunchPattern.WELCOME -> WelcomeFragment.newInstance()
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.first_start_container, fragment)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        (applicationContext as? GarranoApplication)?.setCurrentActivity(this)
    }

    override fun onDestroy() {
        unregisterReceiver(hideProgressReceiver)
        presenter.clearDisposables()
        super.onDestroy()
    }

    @Deprecated("Results of the login screens started with startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.finishOnResultCode(resultCode)
    }

    /**
     * The fragment container with the progress overlay above it. Built in code: the screen has no
     * views of its own besides these two.
     */
    private fun createContentView(): View {
        val root = FrameLayout(this)
        root.addView(
            FrameLayout(this).apply { id = R.id.first_start_container },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        progressView = FrameLayout(this).apply {
            setBackgroundColor(0x80000000.toInt())
            isClickable = true
            visibility = View.GONE
            addView(
                ProgressBar(context),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
        }
        root.addView(
            progressView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return root
    }

    /** The welcome screen is done: the shelf opens. */
    fun completeFirstStart() = moveToShelf()

    /** The new terms were agreed: the shelf opens. */
    fun showHome() = moveToShelf()

    /**
     * The shelf becomes the root of a new task, so Back from it does not come back here.
     */
    fun moveToShelf() {
        startActivity(Intent(this, ShelfActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
        finish()
    }

    fun showProgressAsync() {
        runOnUiThread { progressView.visibility = View.VISIBLE }
    }

    fun hideProgress() {
        runOnUiThread { progressView.visibility = View.GONE }
    }

    /** The screen id of the first-start screen shown now. */
    fun getEventScreenId(): String? =
        (supportFragmentManager.findFragmentById(R.id.first_start_container) as? BaseFragment)?.getEventScreenId()

    override fun showFragment(fragment: BaseFragment, addBackStack: Boolean, requestId: String?) {
        if (supportFragmentManager.isStateSaved || fragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.first_start_container, fragment)
            .apply { if (addBackStack) addToBackStack(requestId) }
            .commit()
    }

    override fun popBackStack(screenId: String?) {
        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStack(screenId, if (screenId != null) 1 else 0)
        }
    }

    override fun showDialogFragment(dialog: DialogFragment, target: BaseFragment?, requestId: String?, maxRetry: Int) {
        if (!supportFragmentManager.isStateSaved) {
            dialog.show(supportFragmentManager, requestId)
        }
    }

    /** The first-start screens have no global menu; the shelf opens on the chosen tab. */
    override fun showGlobalMenu(menuType: GlobalMenuType) = moveToShelf()

    override fun launchActivityForResult(launcher: ActivityResultLauncher<Intent>, intent: Intent) {
        launcher.launch(intent)
    }

    companion object {
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val ACTION_HIDE_PROGRESS = "BROADCAST_HIDE_PROGRESS"

        fun createIntent(context: Context, launchPattern: LaunchPattern): Intent =
            Intent(context, AppFirstStartActivity::class.java).apply {
                putExtra(EXTRA_LAUNCH_PATTERN, launchPattern.name)
            }

        /** A missing or unknown pattern opens the welcome screen. */
        private fun launchPattern(intent: Intent?): LaunchPattern =
            intent?.getStringExtra(EXTRA_LAUNCH_PATTERN)
                ?.let { name -> LaunchPattern.values().firstOrNull { it.name == name } }
                ?: LaunchPattern.WELCOME
    }
}
