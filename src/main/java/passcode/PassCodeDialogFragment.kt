/*
 * Shows a bottom-anchored pass code keypad with four input dots as a dialog. It also acts as the
 * view for a PassCodePresenter, built lazily from repository singletons and the pass code type
 * stored in the fragment arguments. Digit and delete presses go to the presenter as each button's
 * tag string, and the presenter drives the screen back through setViewType, setDotState,
 * resetDots, playShakeAnimation, vibrate and the dialog helpers. Callers build instances through
 * Factory.create, and sendResult later reads those same arguments to post a fragment result to the
 * parent fragment manager before dismissing. The binding is inflated in onCreateDialog, so the
 * lazy dot list and shake animator must not be touched before that has run.
 */
package passcode

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.binding.PasscodeBinding
import app.model.ApiErrorCode
import io.reactivex.rxjava3.exceptions.CompositeException
import app.usecase.AnalyticsEvent
import app.usecase.CheckPassCodeUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.UpdateLocalSettingUseCase
import app.usecase.UpdatePassCodeUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils

class PassCodeDialogFragment : DialogFragment(), FirebaseEventParameterRepositoryImpl.FirebaseEventSender {
    /**
     * The progress dialog currently on screen, kept so that showProgressDialog and
     * dismissCurrentDialog can close it before replacing it; it is null once dismissed.
     */
    private var currentDialog: ProgressDialogFragment? = null
    private lateinit var binding: PasscodeBinding
    /**
     * Dot views in input order, so a position from 0 to 3 maps to the first to fourth dot; reading
     * binding here requires onCreateDialog to have inflated it first.
     */
    private val imageViews: List<ImageView> by lazy {
        listOf(
            binding.imageViewInput1,
            binding.imageViewInput2,
            binding.imageViewInput3,
            binding.imageViewInput4
        )
    }

    /**
     * Built on first use, which happens in onCreateDialog through restoreState; each use case gets
     * the shared repository objects, and this fragment is passed as the event sender so the
     * parameter repositories can ask it for getEventScreenId.
     */
    private val presenter by lazy {
        val checkPassCodeUseCase = CheckPassCodeUseCase(
            userAttributeRepository = UserAttributeRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl,
            firebaseParam = FirebaseEventParameterRepositoryImpl(this)
        )
        val updatePassCodeUseCase = UpdatePassCodeUseCase(
            userAttributeRepository = UserAttributeRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl,
            firebaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
        )
        val updateLocalSettingUseCase = UpdateLocalSettingUseCase(
            lockStatusRepository = LockStatusRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl
        )
        val firebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(
            analyticsRepository = AnalyticsRepositoryImpl
        )
        val monitorPerformanceUseCase = MonitorPerformanceUseCase(
            performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
        )
        // From API 33 the typed getSerializable overload is used and older releases fall back to
        // the untyped one; either way the value is the one Factory.create stored under
        // pass_code_type.
        val type = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getSerializable("pass_code_type", PassCodeType::class.java) as PassCodeType
        } else {
            arguments?.getSerializable("pass_code_type") as PassCodeType
        }
        val analyticsEvent = AnalyticsEvent(
            analyticsRepository = AnalyticsRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl
        )

        PassCodePresenter(
            view = this,
            checkPassCodeUseCase = checkPassCodeUseCase,
            changePassCodeUseCase = updatePassCodeUseCase,
            updateLocalSettingUseCase = updateLocalSettingUseCase,
            firebaseanalyticsUseCase = firebaseAnalyticsUseCase,
            monitorPerformanceUseCase = monitorPerformanceUseCase,
            passCodeType = type,
            analyticsEventUseCase = RecyclerScrollTracker(analyticsEvent),
        )
    }

    /**
     * One shared AnimatorSet that shakes iconArea horizontally; it is built once and reused on
     * every playShakeAnimation call.
     */
    private val animator: AnimatorSet by lazy {
        val animatorSet = AnimatorSet()
        val animators = mutableListOf<Animator>()
        val shakeDistance = resources.getDimension(R.dimen.pass_code_animation_distance)

        ObjectAnimator.ofFloat(binding.iconArea, "translationX", 0f, shakeDistance).apply {
            duration = 70
            animators.add(this)
        }

        // The four swings alternate sign: with a distance d they run d to -d, -d to d, d to -d and
        // -d to d, so the view ends at d, where the final step starts; six 70 ms steps make the
        // shake last 420 ms.
        for (i in 0 until 4) {
            val fromDistance = shakeDistance * if (i % 2 == 0) 1 else -1
            val toDistance = shakeDistance * if (i % 2 == 0) -1 else 1

            ObjectAnimator.ofFloat(binding.iconArea, "translationX", fromDistance, toDistance).apply {
                duration = 70
                animators.add(this)
            }
        }

        ObjectAnimator.ofFloat(binding.iconArea, "translationX", shakeDistance, 0f).apply {
            duration = 70
            animators.add(this)
        }

        // playSequentially chains the steps so each starts only after the previous one ends, which
        // keeps the translation continuous.
        animatorSet.playSequentially(animators)
        animatorSet
    }

    /**
     * The only builder that fills the argument keys that the presenter and sendResult read back,
     * so instances should be made through create rather than the plain constructor.
     */
    companion object Factory {
        @JvmStatic
        fun create(
            passCodeType: PassCodeType,
            requestKey: String,
            argument: Bundle? = null
        ): PassCodeDialogFragment {
            return PassCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("pass_code_type", passCodeType)
                    putString("request_key", requestKey)
                    // The optional caller bundle is not read here; sendResult hands it back
                    // unchanged in the result so the caller can recover its own context.
                    putBundle("argument", argument)
                }
            }
        }
    }

    /**
     * Returns without posting or dismissing when the request key is missing or no type can be
     * found. An explicit passCodeType overrides the stored one, so a flow can report a different
     * type than the one the dialog opened with.
     */
    fun sendResult(
        passCodeResult: PassCodeResult = PassCodeResult.SUCCESS,
        newPassCode: String? = null,
        passCodeType: PassCodeType? = null
    ) {
        val item = arguments?.getString("request_key") ?: return
        val type = passCodeType
            ?: if (Build.VERSION.SDK_INT >= 33) {
                arguments?.getSerializable("pass_code_type", PassCodeType::class.java)
            } else {
                arguments?.getSerializable("pass_code_type")
            } ?: return
        val argument = arguments?.getBundle("argument")

        // The result bundle carries the type, the outcome, the new pass code (null unless one is
        // passed) and the original argument bundle under the same keys as the creation arguments.
        parentFragmentManager.setFragmentResult(
            item,
            Bundle().apply {
                putSerializable("pass_code_type", type)
                putSerializable("pass_code_result", passCodeResult)
                putString("new_pass_code", newPassCode)
                putBundle("argument", argument)
            }
        )
        // Dismissing with state loss allowed keeps this from throwing when the result arrives
        // after the host has saved its state.
        dismissAllowingStateLoss()
    }

    /**
     * A position outside 0 to 3 is ignored by getOrNull rather than throwing, so the presenter can
     * pass any input length safely.
     */
    fun setDotState(position: Int, filled: Boolean) {
        imageViews.getOrNull(position)?.apply {
            setBackgroundResource(
                if (filled) {
                    R.drawable.item_passcode_check_backgroud
                } else {
                    R.drawable.pass_code_uncheck_background
                }
            )
        }
    }

    fun resetDots() {
        for (i in imageViews.indices) {
            setDotState(i, false)
        }
    }

    /**
     * Clearing old listeners first keeps a callback from an earlier shake from firing again,
     * because the same AnimatorSet is reused; only the newest onAnimationEnd runs.
     */
    fun playShakeAnimation(onAnimationEnd: () -> Unit) {
        animator.removeAllListeners()
        animator.addListener(AnimationEndListener(onAnimationEnd))
        animator.start()
    }

    /**
     * Any dialog tracked in currentDialog is closed before the new progress dialog is shown, and
     * the new one then becomes the tracked dialog.
     */
    fun showProgressDialog() {
        dismissCurrentDialog()
        val dialog = ProgressDialogFragment.create()
        showDialog(dialog)
        currentDialog = dialog
    }

    /**
     * The support strings are hexadecimal, so an apiCode of 255 is shown as ff; the message itself
     * comes from ErrorCodeMapper using the result string and the error code derived from apiCode.
     */
    private fun showApiErrorDialog(result: String, apiCode: Int, apiErrorCode: ApiErrorCode) {
        val errorMsg =
            ErrorCodeMapper.formatErrorCode(apiCode, result, apiErrorCode)
        val errorStr = ErrorCodeMapper.parseResultCode(result, apiErrorCode).toString(16)
        val apiCodeStr = apiCode.toString(16)

        showDialog(
            DialogComponent.defaultBuilder.build(
                message = errorMsg,
                supportStr = apiCodeStr,
                supportStr2 = errorStr
            )
        )
    }

    fun showError(
        throwable: Throwable,
        titleStringId: Int? = null,
        messageStringId: Int = R.string.dialog_message_confirm_network_error,
        buttonStringId: Int = R.string.dialog_button_ok
    ) {
        // A ServerApiException anywhere in exceptions wins over a nested CompositeException. Otherwise only the first
        // nested CompositeException is followed, and later entries are ignored. The generic dialog is shown only
        // when neither is found.
        when (throwable) {
            is ServerApiException -> {
                // The ApiErrorCode is looked up from the same apiCode, so the message and both
                // support strings all come from this one exception.
                showApiErrorDialog(
                    result = throwable.result,
                    apiCode = throwable.apiCode,
                    apiErrorCode = ApiErrorCode.fromCode(throwable.apiCode)
                )
            }
            is CompositeException -> {
                val firstServerApiException = throwable.exceptions
                    .firstOrNull { it is ServerApiException }

                if (firstServerApiException != null) {
                    showError(
                        throwable = firstServerApiException,
                        titleStringId = titleStringId,
                        messageStringId = messageStringId,
                        buttonStringId = buttonStringId
                    )
                    return
                }

                val firstNestedCompositeThrowable = throwable.exceptions
                    .firstOrNull { it is CompositeException }

                if (firstNestedCompositeThrowable != null) {
                    showError(
                        throwable = firstNestedCompositeThrowable,
                        titleStringId = titleStringId,
                        messageStringId = messageStringId,
                        buttonStringId = buttonStringId
                    )
                    return
                }

                // The generic dialog has a title only when titleStringId was given, and it can be
                // cancelled by the user.
                val dialog = BookDialogFragment.create(
                    title = titleStringId?.let { BookDialogFragment.DialogText.Resource(it) },
                    message = BookDialogFragment.DialogText.Resource(messageStringId),
                    null,
                    positiveButtonText = BookDialogFragment.DialogText.Resource(buttonStringId),
                    isCancelable = true,
                    0
                )
                showDialog(dialog)
            }
            else -> {
                val dialog = BookDialogFragment.create(
                    title = titleStringId?.let { BookDialogFragment.DialogText.Resource(it) },
                    message = BookDialogFragment.DialogText.Resource(messageStringId),
                    null,
                    positiveButtonText = BookDialogFragment.DialogText.Resource(buttonStringId),
                    isCancelable = true,
                    0
                )
                showDialog(dialog)
            }
        }
    }

    /**
     * A fixed screen identifier returned to the event parameter repositories that were given this
     * fragment as their sender.
     */
    override fun getEventScreenId(): String = "1030210073"

    fun showDialog(dialogFragment: DialogFragment) {
        // Does nothing when detached or when the activity does not implement
        // BaseFragment.FragmentHost.
        val activity = activity ?: return

        if (activity is BaseFragment.FragmentHost) {
            activity.showDialogFragment(dialogFragment, null)
        }
    }

    /**
     * Sets the title, the description and the visibility of the forget button for each stage of
     * the pass code flow. LOCK_SHELF and INPUT_NEW_CODE_FOR_INITIAL_CODE share a title, as do
     * CONFIRM_NEW_CODE and CONFIRM_NEW_CODE_FOR_INITIAL_CODE.
     */
    fun setViewType(viewType: PassCodeViewType) {
        binding.textViewTitle.text = when (viewType) {
            PassCodeViewType.LOCK_SHELF -> {
                resources.getString(R.string.pass_code_rock_enable_title)
            }
            PassCodeViewType.UNLOCK -> {
                resources.getString(R.string.pass_code_rock_disable_title)
            }
            PassCodeViewType.CONFIRM_CURRENT_CODE -> {
                resources.getString(R.string.pass_code_modify_current_pass_code_title)
            }
            PassCodeViewType.INPUT_NEW_CODE -> {
                resources.getString(R.string.pass_code_modify_new_title)
            }
            PassCodeViewType.CONFIRM_NEW_CODE -> {
                resources.getString(R.string.pass_code_modify_check_title)
            }
            PassCodeViewType.INPUT_NEW_CODE_FOR_INITIAL_CODE -> {
                resources.getString(R.string.pass_code_rock_enable_title)
            }
            PassCodeViewType.CONFIRM_NEW_CODE_FOR_INITIAL_CODE -> {
                resources.getString(R.string.pass_code_modify_check_title)
            }
        }

        binding.textViewDescription.text = when (viewType) {
            PassCodeViewType.LOCK_SHELF,
            PassCodeViewType.UNLOCK -> {
                resources.getString(R.string.pass_code_rock_enable_description)
            }
            PassCodeViewType.CONFIRM_CURRENT_CODE -> {
                resources.getString(R.string.pass_code_modify_current_pass_code_description)
            }
            PassCodeViewType.INPUT_NEW_CODE -> {
                resources.getString(R.string.pass_code_new_code_description)
            }
            PassCodeViewType.INPUT_NEW_CODE_FOR_INITIAL_CODE -> {
                resources.getString(R.string.pass_code_initial_description)
            }
            else ->{
                resources.getString(R.string.pass_code_modify_description)
            }
        }

        // The forget button is shown only for LOCK_SHELF, UNLOCK and CONFIRM_CURRENT_CODE, and is
        // hidden in every stage where a new code is being entered.
        binding.buttonForgetCode.visibility = when (viewType) {
            PassCodeViewType.LOCK_SHELF,
            PassCodeViewType.UNLOCK,
            PassCodeViewType.CONFIRM_CURRENT_CODE -> View.VISIBLE

            else -> View.GONE
        }
    }

    /**
     * time is in milliseconds. Nothing happens in silent ringer mode, while vibrate mode still
     * vibrates. From API 31 the default vibrator comes from VibratorManager, and from API 26 a
     * one-shot effect at default amplitude is used.
     */
    fun vibrate(time: Long) {
        val audio = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audio.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            return
        }

        val vibrator = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val manager = requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                manager.defaultVibrator
            }
            else -> {
                requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    time,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(time)
        }
    }

    /**
     * Screen is canceled Any Place Click.
     */
    override fun onCancel(dialog: DialogInterface) {
        // This runs when the dialog is cancelled by the user, such as by a touch outside it; back
        // presses never reach here because the key listener set in onStart consumes them.
        super.onCancel(dialog)
        LogUtils.logMessage("onCancel")
        presenter.sendOutOfDialogAnalytics(tag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        // Inflating here assigns binding before anything else reads it; the lazy dot list and
        // animator depend on this having run.
        binding = PasscodeBinding.inflate(requireActivity().layoutInflater)

        listOf(
            binding.buttonNumber1,
            binding.buttonNumber2,
            binding.buttonNumber3,
            binding.buttonNumber4,
            binding.buttonNumber5,
            binding.buttonNumber6,
            binding.buttonNumber7,
            binding.buttonNumber8,
            binding.buttonNumber9,
            binding.buttonNumber0,
            binding.buttonNumberDel
        ).forEach { button ->
            button.stateListAnimator = null
            // Each key is told apart only by its view tag, which is turned into a string and
            // passed to the presenter; a button without a tag would send the text null.
            button.setOnClickListener { onPassCodeButtonClick(it) }
        }

        binding.buttonForgetCode.apply {
            // The label is parsed as legacy HTML, so markup inside the string resource is rendered
            // rather than shown as text.
            text = HtmlCompat.fromHtml(getString(R.string.pass_code_forget_button), HtmlCompat.FROM_HTML_MODE_LEGACY)
            setOnClickListener { onForgetClick(it) }
        }

        binding.closeButton.setOnClickListener { onDeleteClick(it) }

        builder.setView(binding.root)
        // savedInstanceState is null on first creation; the presenter restores from the bundle
        // written by onSaveInstanceState when the dialog is recreated.
        presenter.restoreState(savedInstanceState)
        return builder.create()
    }

    private fun onPassCodeButtonClick(view: View?) {
        // Key presses are dropped while the shake is running, so no new input can start until the
        // wrong-code feedback has finished.
        if (animator.isRunning) {
            return
        }
        presenter.onKeyPressed(view?.tag.toString(), tag)
    }

    private fun onForgetClick(view: View?) {
        presenter.showInfoDialog()
        presenter.skipAnalytics(tag)
    }

    private fun onDeleteClick(view: View?) {
        presenter.onDialogClosed(tag)
    }

    /**
     * Returns true for every back key event, both down and up, which consumes it so the back
     * button never cancels the dialog; all other keys fall through to normal handling.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return false
    }

    /**
     * Input held by the presenter is cleared whenever the dialog's view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.clearInput()
    }

    override fun onResume() {
        super.onResume()
        // The screen event is logged on every resume, not only the first time.
        presenter.logScreenEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with restoreState in onCreateDialog so the presenter can keep its state across
        // configuration changes.
        presenter.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog has been created, so this setup is done in
        // onStart rather than in onCreateDialog.
        val dialog = dialog ?: return

        dialog.window?.setBackgroundDrawableResource(R.drawable.pass_code_background)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.let { window ->
            val attributes = dialog.window?.attributes
            attributes?.apply {
                // 태블릿이면 너비를 변경
                if (resources.getBoolean(R.bool.is_tablet)) {
                    width = resources.getDimensionPixelSize(R.dimen.pass_code_width)
                }
                // With bottom gravity, y moves the dialog up from the bottom edge by this many
                // pixels.
                y = resources.getDimensionPixelSize(R.dimen.pass_code_margin_bottom)
            }
            // The changed attributes are assigned back to the window so they take effect.
            window.attributes = attributes
        }
        dialog.setOnKeyListener { dialog, keyCode, event ->
            isBackKey(dialog, keyCode, event)
        }
    }

    /**
     * Closes the tracked progress dialog only if it is still added to a fragment manager.
     * Otherwise currentDialog is left unchanged and the presenter's dismissAfterDelay is called
     * instead.
     */
    fun dismissCurrentDialog() {
        if (currentDialog?.isAdded == true) {
            currentDialog?.dismissAllowingStateLoss()
            currentDialog = null
        } else {
            presenter.dismissAfterDelay()
        }
    }

    /**
     * Forwards only the end event. Android also calls onAnimationEnd after onAnimationCancel, so
     * the callback still runs when the shake is cancelled.
     */
    private class AnimationEndListener(
        private val onAnimationEnd: () -> Unit
    ) : android.animation.Animator.AnimatorListener {
        override fun onAnimationCancel(animation: android.animation.Animator) {
        }

        override fun onAnimationEnd(animation: android.animation.Animator) {
            onAnimationEnd.invoke()
        }

        override fun onAnimationRepeat(animation: android.animation.Animator) {
        }

        override fun onAnimationStart(animation: android.animation.Animator) {
        }
    }
}
