/*
 * Shows two notification switches, sound and vibration, and routes each change to a presenter that
 * loads and updates the settings. onCreate inflates the layout and asks the presenter to load
 * settings. The presenter receives this activity, so it can reach the public methods here that set
 * the switches and show dialogs. Switch changes reach the presenter only after bindListeners has
 * run. A handler follows the activity's lifecycle: it is attached in onCreate, paused and resumed
 * with the activity, and detached in onDestroy, and dialogs are shown through it.
 */
package com.lanretix.android.lismobookstore.scene.setting.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseMessagingRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.binding.NotificationSettingBinding
import app.dialog.DialogAction
import app.ui.ActivityExecutionHandler
import app.usecase.AnalyticsEvent
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.UpdateNotificationSettingUseCase
import notification.presenter.NotificationSettingPresenter

class NotificationSettingActivity :
    BaseActivity(), DialogComponent.ButtonActionListener, FirebaseEventParameterRepositoryImpl.FirebaseEventSender {
    override fun getPageTag(): String = "NotificationSettingActivity"
    override fun getReferenceTag(): String = "1030210075"
    /**
     * The analytics screen id reuses the reference tag, so changing one changes both.
     */
    override fun getEventScreenId(): String = getReferenceTag()

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, NotificationSettingActivity::class.java)
    }

    /**
     * Lazy because its dependencies take this activity; it is first built when onCreate calls
     * loadSettings.
     */
    private val presenter: NotificationSettingPresenter by lazy {
        NotificationSettingPresenter(
            this,
            UpdateNotificationSettingUseCase(
                NotificationRepositoryImpl,
                UserAttributeRepositoryImpl,
                PreferenceRepositoryImpl,
                FirebaseMessagingRepositoryImpl,
                ReproRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl,
                )
            ),
        )
    }
    private lateinit var binding: NotificationSettingBinding
    /**
     * Receives the activity in onCreate and null in onDestroy, and is paused and resumed together
     * with the activity.
     */
    private val tracker = ActivityExecutionHandler()

    /**
     * Shows the dialog through the tracker instead of directly; the tag is passed on unchanged and
     * may be null.
     */
    fun showMessageDialog(messageDialogFragment: DialogComponent, tag: String? = null) {
        messageDialogFragment.showThroughHandler(tracker, tag)
    }

    /**
     * Once bindListeners has run, a value that differs from the current state also fires
     * onPrimarySwitchChanged and reaches the presenter.
     */
    fun setPrimarySwitchChecked(value: Boolean) {
        binding.soundButton.isChecked = value
    }

    /**
     * Same rule as the sound switch: after bindListeners, a changed value is forwarded as a
     * vibration change.
     */
    fun setSecondarySwitchChecked(value: Boolean) {
        binding.vibrationButton.isChecked = value
    }

    /**
     * The button argument is unused; only the new checked state goes to the presenter's sound
     * handler.
     */
    private fun onPrimarySwitchChanged(button: CompoundButton, check: Boolean) {
        presenter.onSoundSwitchChanged(check)
    }

    private fun onSecondarySwitchChanged(button: CompoundButton, check: Boolean) {
        presenter.onVibrationSwitchChanged(check)
    }

    /**
     * Not called from onCreate, so switch changes are ignored until something calls it. Calling it
     * after the initial setPrimarySwitchChecked and setSecondarySwitchChecked keeps loaded values
     * from being sent back as user changes.
     */
    fun bindListeners() {
        binding.soundButton.setOnCheckedChangeListener { button, check ->
            onPrimarySwitchChanged(
                button,
                check
            )
        }
        binding.vibrationButton.setOnCheckedChangeListener { button, check ->
            onSecondarySwitchChanged(
                button,
                check
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker.setActivity(this)
        binding = NotificationSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The header's single handler only finishes; nothing is submitted on exit, because each
        // switch change has already gone to the presenter.
        binding.headerView.setOnClickListener({ finish() })
        // First use of the lazy presenter, which builds it here.
        presenter.loadSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after super.onDestroy so the handler keeps no reference to the destroyed
        // activity.
        tracker.setActivity(null)
    }

    override fun onPause() {
        super.onPause()
        tracker.pause()
    }

    override fun onResume() {
        super.onResume()
        tracker.resume()
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        dialogIdEqualsDialogTag: Boolean,
        dialogId: Int,
        action: DialogAction?,
        clickData: Bundle?
    ) {
        // Only this dialog id is acted on, whatever button was pressed; other ids are ignored, and
        // the as? cast skips the call when the application is not a GarranoApplication.
        when (dialogId) {
            // Re-login dialog
            -1709363351 -> {
                (application as? GarranoApplication)?.onCloseReLoginDialog()
            }
        }
    }
}
