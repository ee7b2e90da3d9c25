/*
 * Shows an AlertDialog whose title, message and button labels are stored in the fragment arguments
 * as Serializable DialogText values. They are turned into strings against the context only when
 * the dialog is created. Every companion factory ends in argsOf, and onCreateDialog reads the same
 * keys back, so those keys link building to showing. A button click goes to sendResult, which
 * posts the clicked button with the stored request code, finish mode and parameter. The fragment
 * holds no state beyond its arguments.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ui.ActivityExecutionHandler
import app.ui.showDialog
import app.ui.showDialogWithTag
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 文言を直接またはリソースIDで渡す汎用ダイアログ。
 *
 * A click sends the fragment result "request_key_book_dialog" to the manager the dialog was shown
 * in, with the clicked button ("POSITIVE" or "NEGATIVE"), the request code, the finish mode and
 * the dialog parameter, if any.
 */
open class BookDialogFragment : DialogFragment() {

    /** A text given as it is or as a string resource. */
    sealed class DialogText : Serializable {
        data class Plain(val text: String) : DialogText()
        data class Resource(val resId: Int) : DialogText()
        data class StringResource(val resId: Int) : DialogText()

        /**
         * Resource and StringResource resolve the same way, through getString; Plain returns its
         * text unchanged.
         */
        fun resolve(context: Context): String = when (this) {
            is Plain -> text
            is Resource -> context.getString(resId)
            is StringResource -> context.getString(resId)
        }
    }

    /** A value handed on with the dialog, stored as JSON. */
    sealed class DialogParam : Serializable {
        /**
         * Moshi generates a JSON adapter for each parameter class. Inside the dialog, the value
         * only moves as a Serializable in the arguments and in the result bundle.
         */
        @JsonClass(generateAdapter = true)
        data class StringParam(val value: String) : DialogParam()

        @JsonClass(generateAdapter = true)
        data class IntParam(val value: Int) : DialogParam()
    }

    /** The body and the buttons in the form the broadcast receivers give them. */
    class Params {
        data class MessageText(val messageText: String)

        /** The positive button's label and the labels of any further buttons. */
        data class ButtonSet(val positiveButton: Int, val otherButtons: ArrayList<Int>)
    }

    /** The screen id reported with this dialog's events; empty unless a subclass names one. */
    open fun getEventScreenId(): String = ""

    /**
     * Everything is read from the arguments, so a dialog recreated from saved fragment state is
     * built the same way again.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        isCancelable = args.getBoolean(ARG_CANCELABLE, true)
        val builder = AlertDialog.Builder(context)
        text(args, ARG_TITLE)?.let { builder.setTitle(it.resolve(context)) }
        val message = text(args, ARG_MESSAGE)?.resolve(context)
        val subMessage = args.getString(ARG_SUB_MESSAGE)
        // Message and sub-message are joined by a line break. Example: "Saved" and "Tap to open"
        // give two lines; a missing part is dropped, and with both missing the body is empty.
        builder.setMessage(listOfNotNull(message, subMessage).joinToString("\n"))
        // A button appears only if its label was stored; a neutral button is never added.
        text(args, ARG_POSITIVE)?.let { label ->
            builder.setPositiveButton(label.resolve(context)) { _, _ -> sendResult("POSITIVE") }
        }
        text(args, ARG_NEGATIVE)?.let { label ->
            builder.setNegativeButton(label.resolve(context)) { _, _ -> sendResult("NEGATIVE") }
        }
        return builder.create().also { it.setCanceledOnTouchOutside(isCancelable) }
    }

    /**
     * Returns null when the key is missing or holds something other than a DialogText.
     */
    private fun text(args: Bundle, key: String): DialogText? =
        @Suppress("DEPRECATION") (args.getSerializable(key) as? DialogText)

    /**
     * Only button clicks call this, so cancelling with back or an outside touch sends no result.
     * Missing integer arguments are read as 0.
     */
    private fun sendResult(button: String) {
        val args = arguments
        // parentFragmentManager is the manager the dialog was shown in, so a listener must be
        // registered there under REQUEST_KEY to receive the result.
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            bundleOf(
                "extra_clicked_button" to button,
                "extra_request_code" to (args?.getInt(ARG_REQUEST_CODE) ?: 0),
                "extra_finish_mode" to (args?.getInt(ARG_FINISH_MODE) ?: 0),
                "extra_dialog_param" to @Suppress("DEPRECATION") (args?.getSerializable(ARG_PARAM) as? DialogParam),
            )
        )
    }

    // ---- showing through an ActivityExecutionHandler ----

    /** Shows this dialog through the handler, under the tag when one is given. */
    fun showThroughHandler(tag: String?, handler: ActivityExecutionHandler) {
        // With a tag, the handler shows the dialog under that tag; otherwise it uses the plain
        // show.
        if (tag != null) showDialogWithTag(handler, tag) else showDialog(handler)
    }

    fun showBookDialog(tag: String?, handler: ActivityExecutionHandler) = showThroughHandler(tag, handler)

    fun showThroughHandler(handler: ActivityExecutionHandler) = showThroughHandler(null, handler)

    companion object {
        private const val REQUEST_KEY = "request_key_book_dialog"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_SUB_MESSAGE = "arg_sub_message"
        private const val ARG_NEGATIVE = "arg_negative"
        private const val ARG_POSITIVE = "arg_positive"
        private const val ARG_CANCELABLE = "arg_cancelable"
        private const val ARG_REQUEST_CODE = "arg_request_code"
        private const val ARG_FINISH_MODE = "arg_finish_mode"
        private const val ARG_PARAM = "arg_param"

        // bundleOf takes the nullable values as they are; a null title or button is stored as
        // null, and text() then reads it back as absent.
        private fun argsOf(
            title: DialogText?, message: DialogText, negative: DialogText?, positive: DialogText?,
            isCancelable: Boolean, requestCode: Int, subMessage: String?, finishMode: Int,
        ) = bundleOf(
            ARG_TITLE to title,
            ARG_MESSAGE to message,
            ARG_NEGATIVE to negative,
            ARG_POSITIVE to positive,
            ARG_CANCELABLE to isCancelable,
            ARG_REQUEST_CODE to requestCode,
            ARG_SUB_MESSAGE to subMessage,
            ARG_FINISH_MODE to finishMode,
        )

        @JvmStatic
        fun newInstance(
            title: DialogText? = null,
            message: DialogText,
            negButton: DialogText? = null,
            posButton: DialogText,
            isCancelable: Boolean = true,
            requestCode: Int = 0,
            finishMode: Int = 0,
        ): BookDialogFragment = BookDialogFragment().apply {
            // This factory never sets a sub-message.
            arguments = argsOf(title, message, negButton, posButton, isCancelable, requestCode, null, finishMode)
        }

        // Maps the receiver-style parameters. The message becomes plain text, and only the first
        // of otherButtons becomes the negative label (for example, [a, b] uses only a).
        // canceledOnTouchOutside becomes the cancelable flag, which covers both back and outside
        // touches. The parameter is put into the arguments after they are built.
        @JvmStatic
        fun newInstance(
            title: DialogText?,
            body: Params.MessageText,
            property: DialogParam?,
            buttonSet: Params.ButtonSet,
            canceledOnTouchOutside: Boolean,
            requestCode: Int,
        ): BookDialogFragment = newInstance(
            title = title,
            message = DialogText.Plain(body.messageText),
            negButton = buttonSet.otherButtons.firstOrNull()?.let { DialogText.Resource(it) },
            posButton = DialogText.Resource(buttonSet.positiveButton),
            isCancelable = canceledOnTouchOutside,
            requestCode = requestCode,
        ).apply { arguments?.putSerializable(ARG_PARAM, property) }

        /** subMessage is shown on its own line below the message. */
        @JvmStatic
        fun create(
            title: DialogText?,
            message: DialogText,
            negativeButtonText: DialogText?,
            positiveButtonText: DialogText,
            isCancelable: Boolean,
            requestCode: Int,
            subMessage: String? = null,
        ): BookDialogFragment = BookDialogFragment().apply {
            // The finish mode is fixed at 0 here.
            arguments = argsOf(title, message, negativeButtonText, positiveButtonText, isCancelable, requestCode, subMessage, 0)
        }

        // Same as create, with no sub-message.
        @JvmStatic
        fun build(
            title: DialogText?,
            message: DialogText,
            negativeButtonText: DialogText?,
            positiveButtonText: DialogText,
            isCancelable: Boolean,
            requestCode: Int,
        ): BookDialogFragment = create(title, message, negativeButtonText, positiveButtonText, isCancelable, requestCode)
    }
}
