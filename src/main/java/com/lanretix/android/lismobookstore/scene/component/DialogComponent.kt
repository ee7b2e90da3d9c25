/*
 * Shows a message dialog whose content is looked up by a message code. The factories store only
 * the code, its parameters and the call site in the arguments, and MessageDialogPresenter fills
 * the views by calling the public setters back on this fragment. onCreateDialog inflates a blank
 * layout with a single close button; onStart asks the presenter for the message and logs one
 * analytics event per dialog when a call site was given. The binding exists from onCreateDialog
 * until onDestroyView, and setters called outside that window do nothing. A click is reported to a
 * listening parent fragment, a listening activity or a fragment result, and then the dialog is
 * dismissed.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.binding.MessageDialogBinding
import app.dialog.DialogAction
import app.ui.ActivityExecutionHandler
import app.ui.analytics.MessageDialogPresenter
import app.ui.showDialog
import app.ui.showDialogWithTag
import app.usecase.DialogMessageUseCase
import app.usecase.FirebaseAnalyticsUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.message.MessageParamData
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl

/**
 * メッセージコード(N0029, C0009 ...)で引くメッセージダイアログ。
 *
 * The title, text, buttons and never-show checkbox come from the message data through
 * MessageDialogPresenter. A click hands the result to the host: a ButtonActionListener activity
 * when the dialog sits on the activity's own manager, otherwise the fragment result
 * "request_key_message_dialog" on the manager the dialog was shown in.
 */
class DialogComponent : DialogFragment() {

    /**
     * Which slot was clicked; the same names travel in the fragment result as strings.
     */
    enum class DialogButton {
        POSITIVE,
        NEGATIVE,
        NEUTRAL,
    }

    /**
     * Receives the clicked button, the never-show checkbox, the message id (the message code's
     * hashCode), the button's action and the extras bundle given when the dialog was built.
     */
    interface ButtonActionListener {
        fun onDialogButtonClick(
            button: DialogButton,
            isChecked: Boolean,
            messageId: Int,
            action: DialogAction?,
            extras: Bundle?,
        )
    }

    /**
     * Set in onCreateDialog and cleared in onDestroyView; every presenter callback returns quietly
     * while this is null.
     */
    private var binding: MessageDialogBinding? = null

    /**
     * Created on first use, which is in onStart, so the presenter is never built for a dialog that
     * is not started.
     */
    private val presenter by lazy {
        MessageDialogPresenter(this, DialogMessageUseCase(), FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl))
    }

    private var neverShowListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Reads as an empty string when the key is missing; requireArguments throws if the fragment
     * has no arguments at all.
     */
    private val messageCode: String
        get() = requireArguments().getString(ARG_MESSAGE_CODE) ?: ""

    // ---- never-show checkbox listeners (the callers' names for one setting) ----

    fun setOnNeverShowCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        neverShowListener = listener
        // If the view already exists, the listener is attached right away; otherwise it waits in
        // neverShowListener.
        binding?.dialogCheckNeverShown?.setOnCheckedChangeListener(listener)
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) =
        setOnNeverShowCheckedChangeListener(listener)

    fun setOnCheckChangeListener(listener: CompoundButton.OnCheckedChangeListener?) =
        setOnNeverShowCheckedChangeListener(listener)

    fun setNeverShowCheckedListener(listener: CompoundButton.OnCheckedChangeListener?) =
        setOnNeverShowCheckedChangeListener(listener)

    fun setCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) =
        setOnNeverShowCheckedChangeListener(listener)

    // ---- showing through an ActivityExecutionHandler ----

    /** Shows this dialog through the handler, under the tag when one is given. */
    fun showThroughHandler(handler: ActivityExecutionHandler, tag: String?) {
        // With a tag, the handler shows the dialog under that tag; otherwise it uses the plain
        // show.
        if (tag != null) showDialogWithTag(handler, tag) else showDialog(handler)
    }

    fun showWithHandler(tag: String?, handler: ActivityExecutionHandler) = showThroughHandler(handler, tag)

    fun showThroughHandler(handler: ActivityExecutionHandler) = showThroughHandler(handler, null)

    /**
     * A plain FragmentManager show, without the handler.
     */
    fun showDialog(manager: FragmentManager, tag: String?) = show(manager, tag)

    // ---- lifecycle ----

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with the activity's inflater; the dialog view is built here rather than in
        // onCreateView.
        val activity = requireActivity()
        val binding = MessageDialogBinding.inflate(activity.layoutInflater)
        this.binding = binding

        // Everything optional starts hidden; the presenter's setters reveal only what the message
        // uses.
        binding.dialogTextTitle.visibility = View.GONE
        binding.dialogErrorCodeText.visibility = View.GONE
        binding.dialogCheckNeverShown.visibility = View.GONE
        // Reattaches a listener set before the view existed, including after the dialog is
        // recreated.
        binding.dialogCheckNeverShown.setOnCheckedChangeListener(neverShowListener)
        binding.progressBar.visibility = View.GONE
        binding.progressCount.visibility = View.GONE
        // Lets links in the HTML message text respond to taps.
        binding.dialogTextMessage.movementMethod = LinkMovementMethod.getInstance()
        // Until the message data arrives, a single close button keeps the dialog closable.
        listOf(binding.dialogTextNegative, binding.dialogTextMiddle, binding.dialogTextBottom).forEach {
            it.visibility = View.GONE
        }
        // The placeholder close button reports messageCode.hashCode() as its message id, the same
        // form of id that ButtonActionListener receives.
        bindButton(binding.dialogTextPositive, getString(R.string.dialog_button_close), null, DialogButton.POSITIVE, DialogAction.CLOSE, messageCode.hashCode())

        return AlertDialog.Builder(activity).setView(binding.root).create()
    }

    /**
     * onStart can run several times for one dialog, for example after the app returns from the
     * background. The flag stored in the arguments keeps the analytics event to one per dialog,
     * and because arguments are kept when the fragment is recreated, the flag also survives
     * recreation.
     */
    override fun onStart() {
        super.onStart()
        val args = requireArguments()
        if (!args.getBoolean(STATE_LOADED)) {
            args.putBoolean(STATE_LOADED, true)
            // Errors built with their call site are reported once, when first shown.
            args.getString(ARG_CLASS_NAME)?.let { className ->
                presenter.logFirebaseEvent(
                    messageCode,
                    args.getString(ARG_SCREEN_ID),
                    className,
                    args.getString(ARG_METHOD_NAME) ?: "",
                    args.getInt(ARG_LINE_NUMBER)
                )
            }
        }
        // Runs on every start, so the presenter fills the views again after they are rebuilt.
        presenter.showMessage(
            messageCode,
            args.getString(ARG_PARAM1),
            args.getString(ARG_PARAM2),
            args.getString(ARG_API_CODE),
            args.getString(ARG_RESULT_CODE),
            @Suppress("DEPRECATION") args.getParcelable(ARG_PARAM_DATA)
        )
    }

    /**
     * Dropping the binding stops late presenter callbacks from touching views that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    // ---- filled in by MessageDialogPresenter ----

    fun setTitleText(title: String) {
        binding?.dialogTextTitle?.apply {
            text = title
            visibility = View.VISIBLE
        }
    }

    fun setMessageText(message: String) {
        // The message is read as HTML; FROM_HTML_MODE_LEGACY separates block elements with blank
        // lines.
        binding?.dialogTextMessage?.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
    }

    fun showCheckBox() {
        binding?.dialogCheckNeverShown?.visibility = View.VISIBLE
    }

    fun setErrorCode(code: String) {
        binding?.dialogErrorCodeText?.apply {
            text = code
            visibility = View.VISIBLE
        }
    }

    /** Shows the progress bar and its count, for messages that report a running task. */
    fun showProgress(textCode: String?, phraseCode: String?) {
        val binding = binding ?: return
        binding.progressBar.visibility = View.VISIBLE
        binding.progressCount.visibility = View.VISIBLE
        // Example: "3" and "10" give "3/10"; a null part is dropped, so "3" alone gives "3", and
        // two nulls give an empty text.
        binding.progressCount.text = listOfNotNull(textCode, phraseCode).joinToString("/")
    }

    /** Two buttons side by side: the first on the negative side, the second on the positive. */
    fun setHorizontalButtons(
        button1: String?, isButton1Bold: Boolean?, button1Type: DialogAction,
        button2: String?, isButton2Bold: Boolean?, button2Type: DialogAction,
        messageId: Int,
    ) {
        val binding = binding ?: return
        // The stacked slots are hidden, so only the negative and positive slots can show.
        listOf(binding.dialogTextMiddle, binding.dialogTextBottom).forEach { it.visibility = View.GONE }
        bindButton(binding.dialogTextNegative, button1, isButton1Bold, DialogButton.NEGATIVE, button1Type, messageId)
        bindButton(binding.dialogTextPositive, button2, isButton2Bold, DialogButton.POSITIVE, button2Type, messageId)
    }

    /** Up to three stacked buttons: positive, neutral (middle) and negative (bottom). */
    fun setVerticalButtons(
        button1: String?, isButton1Bold: Boolean?, button1Type: DialogAction,
        button2: String?, isButton2Bold: Boolean?, button2Type: DialogAction,
        button3: String?, isButton3Bold: Boolean?, button3Type: DialogAction,
        messageId: Int,
    ) {
        val binding = binding ?: return
        // The vertical layout never uses the negative side slot; the bottom slot reports NEGATIVE
        // instead.
        binding.dialogTextNegative.visibility = View.GONE
        bindButton(binding.dialogTextPositive, button1, isButton1Bold, DialogButton.POSITIVE, button1Type, messageId)
        bindButton(binding.dialogTextMiddle, button2, isButton2Bold, DialogButton.NEUTRAL, button2Type, messageId)
        bindButton(binding.dialogTextBottom, button3, isButton3Bold, DialogButton.NEGATIVE, button3Type, messageId)
    }

    /** A null label hides the button. */
    private fun bindButton(
        view: TextView, label: String?, bold: Boolean?,
        button: DialogButton, action: DialogAction, messageId: Int,
    ) {
        // Clearing the click listener means a hidden slot cannot keep a handler from an earlier
        // button setup.
        if (label == null) {
            view.visibility = View.GONE
            view.setOnClickListener(null)
            return
        }
        view.visibility = View.VISIBLE
        view.text = label
        // A null bold flag counts as not bold.
        view.paint.isFakeBoldText = bold == true
        view.setOnClickListener { onButtonClicked(button, action, messageId) }
    }

    /**
     * Reads the checkbox and the stored extras at click time, then routes the answer. A parent
     * fragment that implements the listener gets it. With no parent fragment, a listening activity
     * gets it. Otherwise the result goes out on the manager the dialog was shown in, even if the
     * activity listens but a non-listening parent fragment exists.
     */
    private fun onButtonClicked(button: DialogButton, action: DialogAction, messageId: Int) {
        val checked = binding?.dialogCheckNeverShown?.isChecked ?: false
        val extras = arguments?.getBundle(ARG_EXTRAS)
        val host = activity
        val parent = parentFragment
        if (parent is ButtonActionListener) {
            // Shown for a fragment (in its child fragment manager): the answer goes to that fragment.
            parent.onDialogButtonClick(button, checked, messageId, action, extras)
        } else if (parent == null && host is ButtonActionListener) {
            host.onDialogButtonClick(button, checked, messageId, action, extras)
        } else {
            // Keys for fragment-result receivers: the button travels as its enum name, and the
            // action as its value.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                bundleOf(
                    "extra_message_id" to messageId,
                    "extra_clicked_button" to button.name,
                    "extra_checkbox_checked" to checked,
                    "extra_bundle" to extras,
                    "extra_message_type" to action.value,
                )
            )
        }
        // dismissAllowingStateLoss rather than dismiss, so a click after the host saved its state
        // does not throw.
        dismissAllowingStateLoss()
    }

    /**
     * Builders under the names the callers use: create, newInstance and build with the code
     * first; the named arguments of each map to the message parameters ({0}, {1}), the API and
     * result codes shown with errors, the extras handed back on click and the call site of an
     * error.
     */
    object Builder {

        /**
         * When className is null, fileName is used as the class name for the analytics event.
         */
        fun create(
            errorCode: String,
            arg1: String? = null,
            arg2: String? = null,
            screenId: String? = null,
            className: String? = null,
            fileName: String? = null,
            methodName: String? = null,
            lineNumber: Int? = null,
        ): DialogComponent = of(
            errorCode, arg1, arg2,
            screenId = screenId, className = className ?: fileName, methodName = methodName, lineNumber = lineNumber,
        )

        /**
         * Without eventClassName, no analytics event is logged, because onStart logs only when a
         * class name is stored.
         */
        fun createMessagePopup(
            code: String,
            eventScreenId: String? = null,
            eventClassName: String? = null,
            eventMethodName: String? = null,
            eventLineNumber: Int? = null,
        ): DialogComponent = of(
            code, screenId = eventScreenId, className = eventClassName, methodName = eventMethodName, lineNumber = eventLineNumber,
        )

        /** type is DEFAULT_TYPE, the only kind there is. */
        fun build(type: Int, messageKey: String, args: String? = null): DialogComponent = of(messageKey, args)

        /**
         * The results bundle becomes the extras handed back on click; apiStatus is shown as the
         * result code.
         */
        fun build(errorCode: String, results: Bundle? = null, apiCode: String? = null, apiStatus: String? = null): DialogComponent =
            of(errorCode, apiCode = apiCode, resultCode = apiStatus, extras = results)

        /**
         * supportStr and supportStr2 fill the API code and result code, not the message
         * parameters.
         */
        fun build(message: String, supportStr: String? = null, supportStr2: String? = null): DialogComponent =
            of(message, apiCode = supportStr, resultCode = supportStr2)
    }

    companion object {
        /**
         * The only type value the builders expect; build ignores the type it is given.
         */
        const val DEFAULT_TYPE = 0

        private const val REQUEST_KEY = "request_key_message_dialog"
        private const val ARG_MESSAGE_CODE = "arg_message_code"
        private const val ARG_PARAM1 = "arg_param1"
        private const val ARG_PARAM2 = "arg_param2"
        private const val ARG_API_CODE = "arg_api_code"
        private const val ARG_RESULT_CODE = "arg_result_code"
        private const val ARG_PARAM_DATA = "arg_param_data"
        private const val ARG_EXTRAS = "arg_extras"
        private const val ARG_SCREEN_ID = "arg_screen_id"
        private const val ARG_CLASS_NAME = "arg_class_name"
        private const val ARG_METHOD_NAME = "arg_method_name"
        private const val ARG_LINE_NUMBER = "arg_line_number"
        private const val STATE_LOADED = "state_loaded"

        /**
         * builder and defaultBuilder return the same Builder object.
         */
        @JvmStatic
        val builder: Builder get() = Builder

        @JvmStatic
        val defaultBuilder: Builder get() = Builder

        /**
         * Every factory ends here. bundleOf stores the null values as they are, and a missing line
         * number is stored as 0, which is what the analytics event then receives.
         */
        private fun of(
            code: String,
            param1: String? = null,
            param2: String? = null,
            apiCode: String? = null,
            resultCode: String? = null,
            paramData: MessageParamData? = null,
            extras: Bundle? = null,
            screenId: String? = null,
            className: String? = null,
            methodName: String? = null,
            lineNumber: Int? = null,
        ): DialogComponent = DialogComponent().apply {
            arguments = bundleOf(
                ARG_MESSAGE_CODE to code,
                ARG_PARAM1 to param1,
                ARG_PARAM2 to param2,
                ARG_API_CODE to apiCode,
                ARG_RESULT_CODE to resultCode,
                ARG_PARAM_DATA to paramData,
                ARG_EXTRAS to extras,
                ARG_SCREEN_ID to screenId,
                ARG_CLASS_NAME to className,
                ARG_METHOD_NAME to methodName,
                ARG_LINE_NUMBER to (lineNumber ?: 0),
            )
        }

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            message: String,
            arg1: String? = null,
            arg2: String? = null,
            messageParamData: MessageParamData? = null,
            dialogCode: String? = null,
            errorCode: String? = null,
            mErrorCategory: String? = null,
            mErrorCode: String? = null,
            eventScreenId: String? = null,
            className: String? = null,
            methodName: String? = null,
            lineNumber: Int? = null,
            mEventScreenID: String? = null,
            eventClassName: String? = null,
            eventFuncID: String? = null,
            eventLineNumber: Int? = null,
            referenceTag: String? = null,
        ): DialogComponent = of(
            message, arg1, arg2,
            apiCode = dialogCode ?: mErrorCategory,
            resultCode = errorCode ?: mErrorCode,
            paramData = messageParamData,
            screenId = eventScreenId ?: mEventScreenID ?: referenceTag,
            className = className ?: eventClassName,
            methodName = methodName ?: eventFuncID,
            lineNumber = lineNumber ?: eventLineNumber,
        )

        /**
         * message becomes the first message parameter, and bundle becomes the extras;
         * eventScreenId wins over screenId.
         */
        @JvmStatic
        fun create(
            dialogId: String,
            message: String? = null,
            bundle: Bundle? = null,
            eventScreenId: String? = null,
            screenId: String? = null,
            className: String? = null,
            methodName: String? = null,
            lineNumber: Int? = null,
        ): DialogComponent = of(
            dialogId, message,
            extras = bundle,
            screenId = eventScreenId ?: screenId, className = className, methodName = methodName, lineNumber = lineNumber,
        )

        /**
         * The first non-null value wins in each chain. For example, the API code is csOption, then
         * errorCode, then errorLabel, and the line number is callingLineNumber, then lineNumber;
         * details becomes the first message parameter.
         */
        @JvmStatic
        fun build(
            code: String,
            details: String? = null,
            csOption: String? = null,
            edOption: String? = null,
            errorCode: String? = null,
            subCode: String? = null,
            errorLabel: String? = null,
            debugMessage: String? = null,
            extras: Bundle? = null,
            eventScreenID: String? = null,
            pageId: String? = null,
            callingClassName: String? = null,
            objectId: String? = null,
            callingMethodName: String? = null,
            event: String? = null,
            callingLineNumber: Int? = null,
            lineNumber: Int? = null,
        ): DialogComponent = of(
            code, details,
            apiCode = csOption ?: errorCode ?: errorLabel,
            resultCode = edOption ?: subCode ?: debugMessage,
            extras = extras,
            screenId = eventScreenID ?: pageId,
            className = callingClassName ?: objectId,
            methodName = callingMethodName ?: event,
            lineNumber = callingLineNumber ?: lineNumber,
        )

        /**
         * No message parameters or extras; the pairs of synonyms are merged as in build, so an
         * event is logged only when packageName or fromScreen is given.
         */
        @JvmStatic
        fun createErrorDialog(
            errCode: String,
            screenId: String? = null,
            eventScreenId: String? = null,
            packageName: String? = null,
            fromScreen: String? = null,
            functionName: String? = null,
            byFunction: String? = null,
            lineNumber: Int? = null,
        ): DialogComponent = of(
            errCode,
            screenId = screenId ?: eventScreenId,
            className = packageName ?: fromScreen,
            methodName = functionName ?: byFunction,
            lineNumber = lineNumber,
        )
    }
}
