/*
 * Runs the welcome screen: it resets the scroll view to the top, forwards button and terms-link
 * clicks to WelcomeViewModel, and lets dialog results drive navigation. A message dialog that
 * carries an Intent is remembered in pendingResult under its dialog id. When a button on that
 * dialog is clicked, the view model decides whether the intent is started or the auto-sync
 * confirmation is shown instead. The binding exists only between onCreateView and onDestroyView,
 * so every use goes through safe calls. finishFirstStart hands control back to the host when it is
 * an AppFirstStartActivity.
 */
package welcome

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.WelcomeBinding
import app.login.ActivityResultHandler
import app.monitor.TargetActionHandler
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollTracker
import app.usecase.MonitorPerformanceUseCase
import app.util.ChromeCustomTabsHelper
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.LinkTextView
import app.dialog.DialogAction
import ui.autosync.ConfirmAutoSyncFragment

class WelcomeFragment : BaseFragment(),
        DialogComponent.ButtonActionListener,
        ActivityResultHandler {

    companion object {
        fun newInstance(): WelcomeFragment {
            val fragment = WelcomeFragment()

            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built lazily on first use, which is the initialize call in onCreate. Two separate
     * AnalyticsEvent instances are created over the same repositories.
     */
    val viewModel by lazy {
        WelcomeViewModel(this, AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
                RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
                FirebaseEventParameterRepositoryImpl(this))
    }

    /**
     * Holds a dialog id and the intent to start. It is set in onMessageDialogResult and consumed
     * and cleared in onDialogButtonClick.
     */
    var pendingResult: Pair<Int, Intent>? = null
    var binding: WelcomeBinding? = null
    /**
     * The tracker is cancelled before the view is wired in onViewCreated and restarted after, so
     * any timing in progress begins again once the listeners are set.
     */
    val tracker = TargetActionHandler(MonitorPerformanceUseCase.Screen.WELCOME)

    private fun scrollToTop() {
        binding?.welcomeScrollView?.scrollTo(0, 0)
    }

    private fun onNextClicked(view: View) {
        viewModel.onUseNowClicked()
    }

    private fun onAgreeClicked(view: View) {
        viewModel.onLoginClicked(view, FirebaseEventParameterRepositoryImpl(this))
    }

    override fun getDefaultScreenId(): String {
        return "1030210076"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initialize()
    }

    override fun getPageName(): String {
        return "WelcomeFragment"
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = WelcomeBinding.inflate(inflater, container, false)
        // post runs the scroll on a later pass of the main thread, after the view is attached,
        // instead of during inflation.
        binding?.root?.post { scrollToTop() }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy; later safe calls
        // then do nothing.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tracker.cancel()
        binding?.useNowButton?.setOnClickListener { onNextClicked(it) }
        binding?.loginButton?.setOnClickListener { onAgreeClicked(it) }
        binding?.termsOfUseLink?.setLinkText(object : LinkTextView.OnLinkClickListener {
            override fun onLinkClick() {
                viewModel.onTermsLinkClicked()
            }
        })
        registerMessageDialogListener()
        tracker.restart()
    }

    override fun onDialogButtonClick(button: DialogComponent.DialogButton, checked: Boolean, dialogId: Int, action: DialogAction?, extras: Bundle?) {
        when(dialogId) {
            // For this dialog id, a MOVE action opens the store listing named in the URI. If no
            // activity handles that URI, an error dialog is shown instead. Other actions do
            // nothing.
            63353573 -> {
                if (action == DialogAction.MOVE) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("market://details?id=com.android.chrome")
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        showDialog(DialogComponent.createErrorDialog(
                                "C0029", eventScreenId = getEventScreenId(), fromScreen = "WelcomeFragment", byFunction = "onMessageDialogButtonClicked", lineNumber = 166)
                        )
                    }
                }
            }
        }

        // This runs for every dialog click, including the case above. Example: after
        // onMessageDialogResult(d, 5, intent), a click on dialog 5 acts once and clears the pair,
        // while a click on dialog 7 leaves it in place.
        pendingResult?.let {
            if (dialogId == it.first) {
                // Any button of the matching dialog reaches this point; the button and action are
                // not checked.
                if (!viewModel.needsAutoSyncConfirmation()) startActivity(it.second)
                else showConfirmAutoSync()
                pendingResult = null
            }
        }
    }

    // Opens the user policy page through the custom tabs helper and shows the dialog it returns, if any
    fun openUserPolicy() {
        // requireContext throws if the fragment is not attached.
        val context = requireContext()
        val content =
                ChromeCustomTabsHelper.openInChromeTabs(context, "https://ebooks.example/info/terms/user_policy_for_app.html", getEventScreenId())
        // A null result from the helper means there is no dialog to show.
        if (content != null) {
            showDialog(content)
        }
    }

    /**
     * The delivered intent itself is ignored; only the view model is told.
     */
    override fun deliverIntent(intent: Intent?) {
        viewModel.onIntentDelivered()
    }

    fun showConfirmAutoSync() {
        showFragment(ConfirmAutoSyncFragment.newInstance(), false)
    }

    override fun onMessageDialogResult(messageDialogFragment: DialogComponent, dialogId: Int, intent: Intent?) {
        // A null intent leaves any earlier pending result in place. The dialog is shown either
        // way.
        if (intent != null) {
            pendingResult = dialogId to intent
        }
        showDialog(messageDialogFragment)
    }

    fun finishFirstStart() {
        // For any other host activity this does nothing.
        when(activity) {
            is AppFirstStartActivity -> (activity as AppFirstStartActivity).completeFirstStart()
        }
    }
}
