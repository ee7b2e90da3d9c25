/*
 * Drives a download-error bottom sheet. It looks up the stored error codes for an item, turns them
 * into a dialog message and shows that dialog. It also passes sheet layout, screen-view and scroll
 * events on to the view and the analytics use cases. Every Rx subscription goes into one
 * CompositeDisposable, which a lifecycle observer clears when the view is destroyed, so work still
 * running then delivers nothing. The screen id and name are read from the view once, when the
 * presenter is built.
 */
package app.presenter

import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.usecase.AnalyticsEvent
import app.usecase.DialogMessageUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetDownloadErrorItemUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.message.MessageParamData
import com.lanretix.android.lismobookstore.domain.entity.DialogMessage
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.BaseBottomSheetDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import java.math.BigDecimal
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class DownloadErrorPresenter(
    private val view: BaseBottomSheetDialogFragment,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    private val getDownloadErrorItemUseCase: GetDownloadErrorItemUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val messageListUseCase: DialogMessageUseCase
) {

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Captured once at construction, so sendScreenEvent never sees later changes to the view's
     * screen id or name.
     */
    private val eventScreenId: String = view.getScreenId()
    private val eventTarget: String = view.getScreenName()

    /**
     * Registering in init ties cleanup to the view's lifecycle. clear() disposes the held
     * subscriptions but leaves the container usable for later adds, unlike dispose().
     */
    init {
        view.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                disposables.clear()
            }
        })
    }

    /**
     * There are two chained lookups. The error-code pair is fetched on the io scheduler and
     * delivered on the main thread. The message lookup then runs on io again, and the dialog is
     * shown on the main thread. A failure at either stage is only logged, so no dialog appears.
     */
    fun showDownloadErrorDialog(aid: String, fragment: Fragment?) {
        val disposable = getDownloadErrorItemUseCase.getDownloadErrorItem(aid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { pair: Pair<Int, Int> ->
                    val (errorCode, subErrorCode) = pair
                    // If the view has no context any more, the code pair is dropped and no message
                    // lookup starts.
                    view.context?.let {
                        // Codes are written as lowercase hexadecimal with no prefix; for example,
                        // 255 becomes "ff" and 4096 becomes "1000". The same strings go to both
                        // the message lookup and the dialog parameters.
                        val errorCodeStr = errorCode.toString(16)
                        val subErrorCodeStr = subErrorCode.toString(16)
                        // The message id is chosen from the numeric codes, not from the hex
                        // strings.
                        val errorId = ErrorCodeMapper.mapErrorCode(errorCode, subErrorCode)
                        // Only the context, the mapped id and the two hex strings are supplied;
                        // the three other positions are passed as null.
                        val messageDisposable = messageListUseCase.getDialogMessage(
                            it,
                            errorId,
                            null,
                            null,
                            errorCodeStr,
                            subErrorCodeStr,
                            null
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { dialogMessage: DialogMessage ->
                                    val dialog = DialogComponent.newInstance(
                                        "N0081",
                                        dialogMessage.messageCode,
                                        dialogMessage.messageText,
                                        messageParamData = MessageParamData(
                                            dialogMessage.messageCode ?: "",
                                            errorCodeStr,
                                            subErrorCodeStr
                                        )
                                    )
                                    view.showDialog(
                                        dialog,
                                        childFragment = fragment
                                    )
                                },
                                { e -> LogUtils.printError(e) }
                            )

                        // The inner subscription is tracked too, so destroying the view also
                        // cancels a message lookup that started after the outer stream finished.
                        disposables.add(messageDisposable)
                    }
                },
                { e -> LogUtils.printError(e) }
            )

        disposables.add(disposable)
    }

    fun collapseSheet() {
        view.collapseSheet()
    }

    /**
     * An expanded header is collapsed first. The sheet is then half-expanded only when the tablet
     * resource flag is true and the orientation is landscape; otherwise the sheet state is left
     * unchanged.
     */
    fun updateLayoutForTablet() {
        if (view.isHeaderExpanded()) {
            view.collapseHeader()
        }

        if (view.resources.getBoolean(R.bool.is_tablet)) {
            if (view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view.halfExpandSheet()
            }
        }
    }

    fun sendScreenEvent() {
        // A blank name (empty or whitespace only) sends nothing, and so does a view with no
        // attached activity.
        if (eventTarget.isBlank()) {
            return
        }
        view.activity?.let {
            firebaseAnalyticsUseCase.sendScreenName(it, eventScreenId, eventTarget)
        }
    }

    fun sendScrollEvent(
        scrollAmount: BigDecimal,
        screenId: String
    ) {
        // Forwards the caller's screenId, not the eventScreenId captured at construction.
        analyticsUseCase.sendScroll(scrollAmount, screenId)
    }
}
