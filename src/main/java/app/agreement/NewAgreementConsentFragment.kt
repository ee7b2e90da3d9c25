/*
 * Shows the consent screen for a new agreement and passes each button, link and dialog action to
 * NewAgreementConsentPresenter, which calls back into the public methods here to change the
 * screen. The presenter is built lazily on first use, and onCreate makes that first use when it
 * records the screen view. The view binding exists only between onCreateView and onDestroyView, so
 * every view access goes through the nullable binding and does nothing outside that window. Dialog
 * button results come back through onDialogButtonClick and go to the presenter, which decides
 * whether to open the store page.
 */
package app.agreement

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding.AgreementConsentBinding
import app.dialog.DialogAction
import app.ui.setOnSingleClickAction
import app.usecase.AnalyticsEvent
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.UpdateLocalSettingUseCase
import app.usecase2.AppStartUseCase as AdoptLaunchPatternUseCase
import app.util.ChromeCustomTabsHelper
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.LinkTextView
import welcome.WelcomeFragment

class NewAgreementConsentFragment : BaseFragment(), DialogComponent.ButtonActionListener {
    /**
     * Non-null only while the view exists; it is cleared in onDestroyView so the fragment does not
     * keep destroyed views alive.
     */
    var binding: AgreementConsentBinding? = null
    /**
     * The first access needs a context for PackageRepositoryImpl; that access happens in onCreate,
     * after the fragment is attached. The scroll tracker gets its own AnalyticsEvent instance
     * instead of sharing the one passed directly.
     */
    private val viewModel: NewAgreementConsentPresenter by lazy {
        NewAgreementConsentPresenter(
            this,
            DisplayLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                PackageRepositoryImpl(context)
            ),
            UpdateLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            AdoptLaunchPatternUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                AppStartAnalyticsRepositoryImpl
            ),
            AnalyticsEvent(
                AnalyticsRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )
        )
    }

    override fun getPageName(): String {
        return PAGE_NAME
    }

    /**
     * The same id is returned by getEventScreenId and is attached to the custom tab and to the
     * fallback popup.
     */
    override fun getDefaultScreenId(): String = "1030210115"

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.trackScreenView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AgreementConsentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a pending launch-pattern result from calling back into this
        // fragment after its view is gone.
        viewModel.disposeSubscriptions()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Agree and disagree only forward to the presenter; navigation and dialogs are decided
        // there.
        binding?.consentButton?.setOnSingleClickAction {
            viewModel.onAgreeClicked()
        }

        binding?.notConsentButton?.setOnSingleClickAction {
            viewModel.onDisagreeClicked()
        }

        // The link is set up only when a context exists, because its color comes from a color
        // resource.
        binding?.termsOfUseLinkText?.let { linkText ->
            context?.let {
                linkText.setLinkText(object : LinkTextView.OnLinkClickListener {
                    override fun onLinkClick() {
                        viewModel.onTermsClicked()
                    }
                }, ContextCompat.getColor(it, R.color.common_color_au_orange))
            }
        }

        // The presenter reads the version and calls showAppVersion, which needs the binding
        // created in onCreateView.
        viewModel.showAppVersion()
        registerMessageDialogListener()
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isFinishSceneMode: Boolean,
        dialogId: Int,
        dialogType: DialogAction?,
        data: Bundle?
    ) {
        // Only the dialog id and action are forwarded; the button, the finish flag and the bundle
        // are ignored.
        viewModel.onMessageDialogResult(dialogId, dialogType)
    }

    fun showAppVersion(appVersion: String) {
        binding?.appVersionText?.text = appVersion
    }

    fun showTermsOfService() {
        context?.let {
            // openInChromeTabs may return a dialog instead of opening the page; when it does, that
            // dialog is shown here.
            ChromeCustomTabsHelper.openInChromeTabs(
                context = it,
                url = "https://store.example/info/terms/user_policy_for_app.html",
                screenId = getEventScreenId()
            )?.let { dialog ->
                showDialog(dialog)
            }
        }
    }

    fun openChromeStore() {
        try {
            // Opens the store listing; if no installed app handles the URI, startActivity throws
            // ActivityNotFoundException and a message popup is shown instead.
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=com.android.chrome")
                startActivity(this)
            }
        } catch (e: ActivityNotFoundException) {
            showDialog(
                DialogComponent.Builder.createMessagePopup(
                    "C0029",
                    eventScreenId = getEventScreenId(),
                    eventClassName = PAGE_NAME,
                    eventMethodName = "onMessageDialogButtonClicked",
                    eventLineNumber = 166
                )
            )
        }
    }

    fun finishFirstStart() {

        val activity = activity
        // Uses a smart cast on a local copy; any other host activity, or no activity, makes this
        // call do nothing.
        if (activity is AppFirstStartActivity) {
            activity.showHome()
        }
    }

    /**
     * The presenter calls this for every launch-pattern result other than SHOW_HOME.
     */
    fun showNextScreen() = showFragment(WelcomeFragment.newInstance(), false)

    companion object {
        private const val PAGE_NAME = "NewAgreementConsentFragment"

        // Gives the fragment an empty arguments bundle, so its arguments are never null.
        fun newInstance() = NewAgreementConsentFragment().apply {
            arguments = Bundle()
        }
    }
}
