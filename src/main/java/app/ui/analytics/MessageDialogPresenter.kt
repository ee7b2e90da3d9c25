/*
 * Builds a message dialog on a DialogComponent. It first works out which screen is showing by
 * walking the host activity's fragments, then asks the dialog message use case for the message on
 * an IO thread. On the main thread it applies the title, text, check box, buttons, progress and
 * error code to the view. The screen id is resolved once per showMessage call, before the request,
 * and is passed into it. Firebase error tracking goes through a separate method that needs no
 * screen lookup.
 */
package app.ui.analytics

import androidx.fragment.app.FragmentActivity
import app.dialog.DialogAction
import app.model.InfoType
import app.infolist.InfoListFragment
import app.infolist.NotificationContainerFragment
import app.usecase.DialogMessageUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.message.MessageParamData
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.readfinished.view.ReadFinishedFragment
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class MessageDialogPresenter(
    private val view: DialogComponent,
    private val messageListUseCase: DialogMessageUseCase,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase
) {

    /**
     * All three buttons go through this one mapping, so a null or unknown string is handled the
     * same way for each.
     */
    private fun toButtonType(buttonType: String?): DialogAction {
        return DialogAction.from(buttonType)
    }

    /**
     * A BaseFragment found here always wins over screenId in the final return, so its event screen
     * id takes precedence. Otherwise the id comes from a literal, a bottom sheet or the activity's
     * reference tag. A null activity, or no match at all, gives null.
     */
    private fun resolveScreenId(activity: FragmentActivity?): String? {
        var screenId: String? = null
        var baseFragment: BaseFragment? = null
        if (activity is ShelfActivity) {
            val shelfFragment = activity.currentFragment
            if (shelfFragment is InfoListFragment) {
                // With a subtitle, the list fragment itself supplies the id. Without one, the id
                // comes from its info type and may be overwritten by the loop below.
                if (shelfFragment.subtitle != null) {
                    baseFragment = shelfFragment
                } else {
                    when (shelfFragment.currentInfoType) {
                        InfoType.Notification -> screenId = "1030210028"
                        InfoType.IxriVex -> screenId = "1030210029"
                        InfoType.Kddi -> screenId = "1030210031"
                        else -> Unit
                    }

                    // A bottom sheet in the manager of the container's content fragment overrides
                    // the info-type id; if several match, the last one in list order wins.
                    for (fragment in shelfFragment.parentFragmentManager.fragments) {
                        if (fragment is NotificationContainerFragment) {
                            val contentFragment = fragment.contentFragment
                            if (contentFragment != null) {
                                for (innerFragment in contentFragment.parentFragmentManager.fragments) {
                                    if (innerFragment is BaseBottomSheetDialogFragment) {
                                        screenId = innerFragment.getScreenId()
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (shelfFragment != null) {
                // Starts from the shelf fragment. A child BaseFragment replaces it, and a child
                // bottom sheet clears it so that the sheet's id is used. A BaseFragment listed
                // after the sheet selects a fragment again, and its event id then wins.
                var selectedFragment: Any? = shelfFragment
                // The child manager is read only for an added fragment; Fragment throws when its
                // child manager is read before it is attached.
                if (shelfFragment.isAdded) {
                    for (fragment in shelfFragment.childFragmentManager.fragments) {
                        if (fragment is BaseFragment) {
                            selectedFragment = fragment
                        }
                        if (fragment is BaseBottomSheetDialogFragment) {
                            screenId = fragment.getScreenId()
                            selectedFragment = null
                        }
                    }
                }
                baseFragment = selectedFragment as BaseFragment?
            }
        } else if (activity is ReaderJSActivity) {
            // The ReadFinishedFragment's last child BaseFragment is picked. Because the descent
            // below sits inside the outer loop, each further top-level fragment can move the
            // selection one more level down.
            var selectedFragment: Any? = null
            for (fragment in activity.supportFragmentManager.fragments) {
                if (fragment is ReadFinishedFragment && fragment.isAdded) {
                    for (readFinishedFragment in fragment.childFragmentManager.fragments) {
                        if (readFinishedFragment is BaseFragment) {
                            selectedFragment = readFinishedFragment
                        }
                    }
                }
                // A top-level bottom sheet drops the fragment chosen so far, so its id is returned
                // unless a later pass selects a BaseFragment again.
                if (fragment is BaseBottomSheetDialogFragment) {
                    screenId = fragment.getScreenId()
                    selectedFragment = null
                }
                if (selectedFragment != null && (selectedFragment as BaseFragment).isAdded) {
                    for (innerFragment in (selectedFragment as BaseFragment).childFragmentManager.fragments) {
                        if (innerFragment is BaseFragment) {
                            selectedFragment = innerFragment
                        }
                        if (innerFragment is BaseBottomSheetDialogFragment) {
                            screenId = innerFragment.getScreenId()
                            selectedFragment = null
                        }
                    }
                }
            }
            // Only BaseFragments or null are ever assigned, so null here means screenId is
            // returned.
            baseFragment = selectedFragment as? BaseFragment
        } else if (activity is BaseActivity) {
            // Other BaseActivity hosts report their reference tag, and no fragment's event id is
            // consulted.
            screenId = activity.getReferenceTag()
        } else if (activity != null) {
            // Any other activity looks only at the fragment in contents_view; if that is not a
            // BaseFragment, null is returned.
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.contents_view)
            baseFragment = if (fragment is BaseFragment) fragment else null
        }

        return if (baseFragment != null) baseFragment.getEventScreenId() else screenId
    }

    /**
     * An empty string is treated like null, so the view is never given empty labels; a string of
     * only spaces is kept.
     */
    private fun emptyToNull(value: String?): String? {
        return if (value == null || value.isEmpty()) null else value
    }

    fun showMessage(
        messageCode: String,
        textCode: String?,
        phraseCode: String?,
        firstText: String?,
        secondText: String?,
        paramData: MessageParamData?
    ) {
        val screenId = resolveScreenId(view.activity)
        // The screen id has already been resolved from view.activity; without a context, no
        // request is made at all.
        val context = view.context ?: return

        // This is local to the call, so the request is not cancelled when the view goes away. It
        // is disposed only after a message has been applied, never on error.
        val compositeDisposable = CompositeDisposable()

        // The request runs on the IO scheduler, and its result is handled on the main thread,
        // where every view call is made.
        val disposable = messageListUseCase
            .getDialogMessage(
                context,
                messageCode,
                textCode,
                phraseCode,
                firstText,
                secondText,
                screenId,
                paramData
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { message ->
                    if (message.isShowTitle == true) {
                        // A title is set only when isShowTitle is exactly true and the title is
                        // non-empty; otherwise setTitleText is not called.
                        message.titleText?.let { title ->
                            emptyToNull(title)?.let { safeTitle ->
                                view.setTitleText(safeTitle)
                            }
                        }
                    }

                    emptyToNull(message.messageText)?.let { text ->
                        view.setMessageText(text)
                    }

                    // Comparing with true makes a null flag count as false.
                    if (message.showCheckBox == true) {
                        view.showCheckBox()
                    }

                    // The first two button types are mapped before the layout is chosen; the third
                    // button's type is mapped only for the vertical layout.
                    val button1Type = toButtonType(message.button1Type)
                    val button2Type = toButtonType(message.button2Type)

                    // A null or false flag picks the vertical three-button layout; the horizontal
                    // layout takes only two buttons.
                    if (message.isButtonHorizontal == true) {
                        // The last argument is a number derived from the message code: equal codes
                        // always give equal numbers, though distinct codes may collide.
                        view.setHorizontalButtons(
                            emptyToNull(message.button1),
                            message.isButton1Bold,
                            button1Type,
                            emptyToNull(message.button2),
                            message.isButton2Bold,
                            button2Type,
                            messageCode.hashCode()
                        )
                    } else {
                        val button3 = message.button3
                        val button3Bold = message.isButton3Bold
                        val button3Type = toButtonType(message.button3Type)

                        view.setVerticalButtons(
                            emptyToNull(message.button1),
                            message.isButton1Bold,
                            button1Type,
                            emptyToNull(message.button2),
                            message.isButton2Bold,
                            button2Type,
                            emptyToNull(button3),
                            button3Bold,
                            button3Type,
                            messageCode.hashCode()
                        )
                    }

                    if (message.showProgress == true) {
                        // The view gets the original text and phrase codes, not the resolved
                        // message text.
                        view.showProgress(textCode, phraseCode)
                    }

                    // Only codes starting with C or E are passed on, so "E12" reaches setErrorCode
                    // while "I12" does not.
                    if (messageCode.startsWith("C") || messageCode.startsWith("E")) {
                        view.setErrorCode(messageCode)
                    }

                    // The error callback below only logs, so on failure nothing is shown and this
                    // container is left undisposed.
                    compositeDisposable.dispose()
                },
                { throwable ->
                    LogUtils.printError(throwable)
                }
            )

        // If the success callback ran before this add, the already disposed container would
        // dispose the finished subscription at once.
        compositeDisposable.add(disposable)
    }

    fun logFirebaseEvent(messageId: String, text: String?, screenClass: String, method: String, duration: Int) {
        // The caller supplies screenClass; no screen lookup is done here, unlike in showMessage.
        firebaseAnalyticsUseCase.sendErrorTracking(view.requireContext(), messageId, text, screenClass, method, duration)
    }
}
