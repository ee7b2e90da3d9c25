package ui.autosync

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.autosync.AutoSyncConfirmPresenter
import app.binding.ConfirmAutoSyncBinding
import app.usecase.AgreeButtonClickUseCase
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollTracker
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment

/**
 * 自動同期の確認画面
 *
 * Asks whether the shelves are synced with the server automatically. It is shown once, after the
 * welcome screen or from the shelf; opening it records that the question was asked.
 */
class ConfirmAutoSyncFragment : BaseFragment() {

    private var binding: ConfirmAutoSyncBinding? = null

    /**
     * Built on first access, which is onCreate.
     */
    private val presenter: AutoSyncConfirmPresenter by lazy {
        AutoSyncConfirmPresenter(
            this,
            AgreeButtonClickUseCase(PreferenceRepositoryImpl),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
            PreferenceRepositoryImpl
        )
    }

    companion object {
        // The screen takes no parameters; arguments are an empty Bundle.
        fun newInstance(): ConfirmAutoSyncFragment {
            val fragment = ConfirmAutoSyncFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getPageName(): String {
        return "ConfirmAutoSyncFragment"
    }

    override fun getDefaultScreenId(): String = "1030210078"

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.trackAutoSyncConfirm()
        // Once shown, the question is not asked again at the next start.
        presenter.markAutoSyncConfirmed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = ConfirmAutoSyncBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.confirmAutoSyncAgree.setOnClickListener {
            presenter.onEnableAutoSyncClicked()
        }
        binding.confirmAutoSyncDisagree.setOnClickListener {
            presenter.onSetLaterClicked()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * Leaves the confirmation for the shelf: on the first start the shelf activity opens, on the
     * shelf the screens above the tab's root are closed and the shelf tab is selected.
     */
    fun returnToShelf() {
        when (val activity = activity) {
            is AppFirstStartActivity -> activity.moveToShelf()
            is ShelfActivity -> activity.returnToShelf()
        }
    }

    /**
     * Tells that auto sync can be turned on later in the settings; closing the message leaves the
     * screen through the presenter.
     */
    fun openDialog() {
        val context = context ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.confirm_auto_sync_later_message)
            .setPositiveButton(R.string.dialog_button_ok, null)
            .setOnDismissListener { presenter.onDialogDismissed() }
            .show()
    }

    /**
     * On the shelf the global menu's tab bar is shown under this screen, so the user sees where
     * the setting lives; the question stays in its tab.
     */
    fun showBottomBar() {
        setBottomBarVisible(true)
    }

    /**
     * Closes this screen and every screen above the root. On the first start there is nothing
     * below, so the shelf opens instead.
     */
    fun popToRoot() {
        returnToShelf()
    }
}
