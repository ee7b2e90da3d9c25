/*
 * Shows a non-cancelable dialog with two notification switches and a complete button, and builds
 * its presenter from repository-backed use cases. onCreateDialog sets each switch from the
 * presenter's current state and then attaches one shared listener that sends a switch event for
 * whichever switch changed. The complete button asks the presenter to request permission and send
 * a tutorial-close event; requestPermissions launches the system request, and a non-empty result
 * triggers updateNotificationSetting. Error display opens a server-error or generic dialog through
 * whichever supported host activity is attached.
 */
package app.pushsetting

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseMessagingRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.BaseFragment.FragmentHost
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import app.binding.GarranoNotificationSettingBinding
import app.notificationsetting.NotificationSettingPresenter
import app.monitor.TargetActionHandler
import app.usecase.DisplayNotificationSettingUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.RequestPermissionUseCase
import app.usecase.UpdateNotificationSettingUseCase
import app.usecase.AnalyticsEvent
import app.util.ErrorCodeMapper
import app.model.ApiErrorCode
import io.reactivex.rxjava3.exceptions.CompositeException

class PushSettingDialogFragment : BookDialogFragment(), FirebaseEventParameterRepositoryImpl.FirebaseEventSender {
    companion object {
        fun newInstance() = PushSettingDialogFragment()
    }

    private lateinit var binding: GarranoNotificationSettingBinding

    override fun getEventScreenId() = "1030210113"

    /**
     * Lazy because requireContext() throws until the fragment is attached; the first access is in
     * onCreateDialog, by which point a context exists. The fragment is passed both as the
     * presenter's view and as the event sender for FirebaseEventParameterRepositoryImpl.
     */
    private val viewModel: NotificationSettingPresenter by lazy {
        NotificationSettingPresenter(
            view = this,
            displayNotificationSettingUseCase = DisplayNotificationSettingUseCase(PreferenceRepositoryImpl),
            updateNotificationSettingUseCase = UpdateNotificationSettingUseCase(
                NotificationRepositoryImpl,
                UserAttributeRepositoryImpl,
                PreferenceRepositoryImpl,
                FirebaseMessagingRepositoryImpl,
                ReproRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            requestPermissionUseCase = RequestPermissionUseCase(requireContext(), PreferenceRepositoryImpl),
            firebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
            analyticsEventUseCase = RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            )
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // eventScreen is cancelled here and restarted at the end of this method, so the inflation
        // and wiring steps fall between the two calls.
        eventScreen.cancel()
        binding = GarranoNotificationSettingBinding.inflate(requireActivity().layoutInflater)
        val alertDialogBuilder = AlertDialog.Builder(context).apply {
            setView(binding.root)
        }
        val dialog = alertDialogBuilder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.garrano_white_radius_10)
        // With this off, back presses and outside touches do not dismiss the dialog, so it closes
        // only through code.
        isCancelable = false

        // The initial checked states are assigned before the listener is attached, so these
        // assignments send no switch events.
        binding.nextVolumeNotifySwitch.isChecked = viewModel.isNotificationEnabled()
        binding.storeNotifySwitch.isChecked = viewModel.isNotificationPermitted()
        binding.nextVolumeNotifySwitch.setOnCheckedChangeListener(checkedChangeListener)
        binding.storeNotifySwitch.setOnCheckedChangeListener(checkedChangeListener)
        binding.completeButton.setOnClickListener(::onConfirmClicked)
        eventScreen.restart()
        return dialog
    }

    override fun onResume() {
        super.onResume()
        viewModel.logScreenEvent()
    }

    /**
     * The receiving fragment must listen on the same request key and read the Int under the same
     * bundle key.
     */
    fun sendResultToFragment(resultEnableLedon: Int) {
        setFragmentResult(
            "request_key_notification_setting",
            bundleOf("key_result_notification_setting_fragment" to resultEnableLedon)
        )
    }

    private val eventScreen = TargetActionHandler(MonitorPerformanceUseCase.Screen.PUSH_SETTING_ALERT)
    /**
     * Registered as a property initializer, so it runs during construction;
     * registerForActivityResult must be called before the fragment is created.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        onPermissionResult(permissions)
    }

    fun requestPermissions(permissions: Array<String>) {
        permissionLauncher.launch(permissions)
    }

    /**
     * Reads the lateinit binding, so calling it before onCreateDialog throws
     * UninitializedPropertyAccessException; the same holds for isSubscriptionChecked.
     */
    val isPushChecked: Boolean
        get() = binding.nextVolumeNotifySwitch.isChecked

    val isSubscriptionChecked: Boolean
        get() = binding.storeNotifySwitch.isChecked

    /**
     * One listener instance serves both switches and dispatches on the view that changed; the new
     * checked value is not used.
     */
    private var checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        handleCheckedChange(buttonView, isChecked)
    }

    private fun onConfirmClicked(view: View?) {
        viewModel.requestPermission()
        viewModel.sendPermissionCloseTutorialEvent()
    }

    private fun handleCheckedChange(buttonView: CompoundButton?, isChecked: Boolean) {
        // Matches by view identity against the two bound switches; any other view does nothing.
        when (buttonView) {
            binding.nextVolumeNotifySwitch -> viewModel.sendPermissionSwitchNewEvent()
            binding.storeNotifySwitch -> viewModel.sendPermissionSwitchStoreEvent()
        }
    }

    // The setting is updated once, whatever the number of permission results
    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // An empty map, such as one from a cancelled request, leaves the setting unchanged.
        if (permissions.entries.iterator().hasNext()) {
            viewModel.updateNotificationSetting()
        }
    }

    // エラー表示
    private fun showServerError(result: String, responseCode: Int, apiErrorCode: ApiErrorCode) {
        // The formatted code becomes the dialog message, while both numeric codes are shown in
        // hexadecimal; for example, a responseCode of 404 becomes "194".
        val formattedCode: String = ErrorCodeMapper.formatErrorCode(responseCode, result, apiErrorCode)
        val errorCodeInt: Int = ErrorCodeMapper.parseResultCode(result, apiErrorCode)

        val dialogFragment: DialogComponent = DialogComponent.newInstance(
            message = formattedCode,
            dialogCode = responseCode.toString(16),
            errorCode = errorCodeInt.toString(16)
        )
        // With no activity, or a host that is none of these three types, the dialog is built but
        // never shown.
        when (val activity = activity) {
            is ShelfActivity -> activity.addComponent(dialogFragment)
            is ReaderJSActivity -> activity.showDialogFragment(dialogFragment, null as String?)
            is FragmentHost -> activity.showDialogFragment(dialogFragment, null)
        }
    }

    /**
     * ダイアログを表示する.
     */
    fun showErrorDialog(throwable: Throwable, strTitleId: Int? = null, strMessageId: Int = R.string.bookapp_error_occured, positiveButtonId: Int = R.string.dialog_button_ok) {
        val activityObj: FragmentActivity? = activity
        // A ServerApiException supplies its apiCode both as the response code and as the source of
        // ApiErrorCode; the title, message and button arguments are not used on this path.
        if (throwable is ServerApiException) {
            val serverException: ServerApiException = throwable
            showServerError(serverException.result, serverException.apiCode, ApiErrorCode.fromApiCode(serverException.apiCode))
        } else {
            // A direct ServerApiException child is tried first; only if there is none is the first
            // nested CompositeException searched recursively. For example, Composite[IOException,
            // Composite[ServerApiException]] reaches the server dialog through the second search.
            if (throwable is CompositeException) {
                val cExc: CompositeException = throwable
                var sExc = cExc.exceptions.find { it is ServerApiException }
                if (sExc != null) {
                    showErrorDialog(sExc, strTitleId, strMessageId, positiveButtonId)
                    return
                }

                // Only the first nested composite is followed, and the recursion returns right
                // after it, so a server exception inside a later nested composite is not reached.
                sExc = cExc.exceptions.find { it is CompositeException }
                if (sExc != null) {
                    showErrorDialog(sExc, strTitleId, strMessageId, positiveButtonId)
                    return
                }
            }
            // Reached for every other throwable, including a composite whose children contain
            // neither kind; the title is left out when strTitleId is null.
            val errorDialogFragment = BookDialogFragment.newInstance(
                strTitleId?.let { BookDialogFragment.DialogText.StringResource(it) },
                BookDialogFragment.DialogText.StringResource(strMessageId),
                null,
                BookDialogFragment.DialogText.StringResource(positiveButtonId),
                true,
                0
            )
            // With no attached activity, no error dialog is shown and nothing else happens.
            if (activityObj != null) {
                when (activityObj) {
                    is ShelfActivity -> activityObj.showDialog(errorDialogFragment)
                    is ReaderJSActivity -> activityObj.showDialogFragment(errorDialogFragment, null as String?)
                    is FragmentHost -> {
                        activityObj.showDialogFragment(errorDialogFragment, null)
                    }
                }
            }
        }
    }
}
