/*
 * Base screen that ties a lazily built presenter to the lifecycle, tracks how far the user has
 * read, and shows API error dialogs. The auto-lock receiver is registered in onCreate and
 * unregistered in onDestroy; the shelf lock state is refreshed on resume, and the header click is
 * bound on start. Scroll listeners raise maxReadProgress to the highest fraction seen and clear
 * progressReported. On pause or destroy, reportReadProgress sends that maximum once through the
 * presenter, and sends again only after a new maximum is reached. showApiErrorDialog turns server
 * errors into a coded dialog, searches CompositeExceptions recursively, and otherwise falls back
 * to a generic dialog.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiErrorCode
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.scene.base.BaseActivityPresenter
import java.math.BigDecimal
import java.math.RoundingMode
import io.reactivex.rxjava3.exceptions.CompositeException
import app.ui.ActivityExecutionHandler
import app.usecase.AnalyticsEvent
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.SetShelfLockStatusUseCase
import app.util.ErrorCodeMapper

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Lazy, so the presenter that receives this activity is built on first use rather than during
     * construction.
     */
    private val presenterLazy = lazy {
        BaseActivityPresenter(
            this,
            GetShelfLockStatusUseCase(LockStatusRepositoryImpl),
            SetShelfLockStatusUseCase(LockStatusRepositoryImpl),
            FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
        )
    }
    /**
     * Highest read fraction seen, kept to two decimals; it only ever increases during the
     * activity's life.
     */
    private var maxReadProgress = BigDecimal.ZERO
    /**
     * True once the current maximum has been sent; reset whenever a higher maximum arrives.
     */
    private var progressReported = false

    private val presenter: BaseActivityPresenter
        get() = presenterLazy.value

    open fun onPageReady() {}

    private fun setScreenSecure() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun clearScreenSecure() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun setHeaderClickListener() {
        // The header's settings action asks the presenter to unlock the shelf.
        findViewById<HeaderView>(R.id.header_view)?.setOnClickListener(onSettingClickListener = {
            presenter.unlockShelf()
        })
    }

    fun clearHeader() {
        findViewById<HeaderView>(R.id.header_view)?.clear()
        // Undoes setScreenSecureHeader, so the window can be captured again.
        clearScreenSecure()
    }

    fun addScrollViewListener(scrollView: ObservableScrollView) {
        scrollView.setOnScrollViewListener(object :
            ObservableScrollView.ScrollViewScrollListener {
            override fun onScrollChanged(
                scrollView: ObservableScrollView?,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                // skip while the view is still at its top
                if (scrollView != null && scrollView.canScrollVertically(-1)) {
                    updateScrollProgress(scrollView)
                }
            }
        })
    }

    fun addRecyclerScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The top position never reaches updateRecyclerProgress, because
                // canScrollVertically(-1) is false there.
                if (recyclerView.canScrollVertically(-1)) {
                    updateRecyclerProgress(recyclerView)
                }
            }
        })
    }

    private fun updateScrollProgress(scrollView: ObservableScrollView) {
        // Progress is the bottom edge of the visible area over the content height. Example:
        // scrollY 500, view height 1000 and child height 2000 give 1500 / 2000 = 0.75.
        val firstChildView = scrollView.children.firstOrNull()
        val totalHeight = firstChildView?.height ?: 1
        // A zero height would make BigDecimal.divide throw, so no progress is recorded.
        if (totalHeight == 0) return

        val value = BigDecimal.valueOf((scrollView.scrollY + scrollView.height).toLong())
        val total = BigDecimal.valueOf(totalHeight.toLong())
        // Two decimal places with half-even rounding, so 2 / 3 becomes 0.67.
        val factor = value.divide(total, 2, RoundingMode.HALF_EVEN)

        if (factor > maxReadProgress) {
            maxReadProgress = factor
            progressReported = false
        }
    }

    private fun updateRecyclerProgress(recyclerView: RecyclerView) {
        val itemCount = recyclerView.adapter?.itemCount ?: 1
        // An adapter with no items would divide by zero, so it is skipped.
        if (itemCount == 0) return

        val lastVisibleItemPosition =
            (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition()
        // Example: last visible position 14 of 20 items gives 15 / 20 = 0.75. A layout manager
        // that is not a LinearLayoutManager counts as position 0.
        val visibleItemLocation = BigDecimal.valueOf((1 + (lastVisibleItemPosition
            ?: 0)).toLong())
        val total = BigDecimal.valueOf(itemCount.toLong())
        val factor = visibleItemLocation.divide(total, 2, RoundingMode.HALF_EVEN)

        if (factor > maxReadProgress) {
            maxReadProgress = factor
            progressReported = false
        }
    }

    private fun reportReadProgress(isActivityEnding: Boolean) {
        // Without a GarranoApplication nothing is reported.
        val app = application as? GarranoApplication ?: return
        // A pause reports only while the application is in the foreground; the call from onDestroy
        // reports regardless.
        if (isActivityEnding || app.isApplicationForeground()) {
            // A zero fraction is never sent, and a given maximum is sent at most once.
            if (!progressReported && maxReadProgress > BigDecimal.ZERO) {
                presenter.trackScroll(maxReadProgress, getReferenceTag())
                progressReported = true
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter.registerAutoLockReceiver()
        // Tablets follow the sensor; other devices are fixed to portrait.
        requestedOrientation =
            if (resources.getBoolean(R.bool.is_tablet)) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.unregisterAutoLockReceiver()
        // Runs after the receiver is removed, so a maximum not yet sent is still sent as the
        // activity ends.
        reportReadProgress(true)
    }

    override fun onPause() {
        super.onPause()

        reportReadProgress(false)
    }

    override fun onResume() {
        super.onResume()

        presenter.refreshShelfLockState()
    }

    override fun onStart() {
        super.onStart()

        presenter.bindHeaderClick()
    }

    fun showApiErrorDialog(
        activityExecutionHandler: ActivityExecutionHandler,
        throwable: Throwable,
        fragmentTag: String? = null,
        @StringRes titleStringId: Int? = null,
        @StringRes messageStringId: Int = R.string.bookapp_error_network_error,
        @StringRes buttonStringId: Int = R.string.dialog_button_close,
        @StringRes resultCodeStringId: Int? = null,
    ) {
        // On this path the title, message and button ids are not used; the dialog text comes from
        // the API code and result.
        if (throwable is ServerApiException) {
            val apiErrorCode = ApiErrorCode.fromCode(throwable.apiCode)
            sendApiErrorLog(
                activityExecutionHandler,
                throwable.result,
                throwable.apiCode,
                apiErrorCode,
                fragmentTag,
                resultCodeStringId
            )

        } else if (throwable is CompositeException) {
            // Only the first ServerApiException in exceptions is shown. If there is none, the first
            // nested CompositeException is searched the same way.
            val firstApi = throwable.exceptions.firstOrNull { it is ServerApiException }
            if (firstApi != null) {
                showApiErrorDialog(
                    activityExecutionHandler,
                    firstApi,
                    fragmentTag,
                    titleStringId,
                    messageStringId,
                    buttonStringId,
                    resultCodeStringId
                )
            } else {
                val firstCompositeException =
                    throwable.exceptions.firstOrNull { it is CompositeException }
                if (firstCompositeException != null) {
                    showApiErrorDialog(
                        activityExecutionHandler,
                        firstCompositeException,
                        fragmentTag,
                        titleStringId,
                        messageStringId,
                        buttonStringId,
                        resultCodeStringId
                    )
                } else {
                    // Neither a server error nor a nested CompositeException was found, so the generic dialog is
                    // shown.
                    BookDialogFragment.newInstance(
                        titleStringId?.let { BookDialogFragment.DialogText.Resource(it) },
                        BookDialogFragment.DialogText.Resource(messageStringId),
                        null,
                        posButton = BookDialogFragment.DialogText.Resource(buttonStringId),
                        isCancelable = true,
                        requestCode = 0,
                    ).showThroughHandler(fragmentTag, activityExecutionHandler)
                }
            }
        } else {
            // Any other throwable gets the generic dialog with the given ids; it can be cancelled
            // and uses request code 0.
            BookDialogFragment.newInstance(
                titleStringId?.let { BookDialogFragment.DialogText.Resource(it) },
                BookDialogFragment.DialogText.Resource(messageStringId),
                null,
                posButton = BookDialogFragment.DialogText.Resource(buttonStringId),
                isCancelable = true,
                requestCode = 0
            ).showThroughHandler(fragmentTag, activityExecutionHandler)
        }
    }

    private fun sendApiErrorLog(
        activityExecutionHandler: ActivityExecutionHandler,
        result: String?,
        apiCode: Int,
        apiErrorCode: ApiErrorCode,
        fragmentTag: String?,
        @StringRes resultCodeStringId: Int?
    ) {
        val errorCodeMapper = ErrorCodeMapper
        // The result bundle is built from resultCodeStringId alone; when that is null, so are both
        // of its inputs.
        val title = errorCodeMapper.createResultBundle(null, resultCodeStringId)
        val dialogMessage = errorCodeMapper.formatErrorCode(apiCode, result ?: "", apiErrorCode)
        // A null result is treated as an empty string here and in the line above.
        val apiResultCode = errorCodeMapper.parseResultCode(result ?: "", apiErrorCode)
        // Codes are shown as lowercase hexadecimal without a prefix, for example 255 becomes "ff"
        // and -1 becomes "-1".
        val txCode = apiCode.toString(16)
        val resCode = apiResultCode.toString(16)
        DialogComponent.builder.build(
            errorCode = dialogMessage,
            results = title,
            apiCode = txCode,
            apiStatus = resCode
        ).showThroughHandler(activityExecutionHandler, fragmentTag)
    }

    /**
     * This tag is sent with the read progress and is also the default event screen id.
     */
    abstract fun getReferenceTag(): String

    /** The screen id that events of this screen are sent under. */
    open fun getEventScreenId(): String = getReferenceTag()

    abstract fun getPageTag(): String

    fun setScreenSecureHeader() {
        findViewById<HeaderView>(R.id.header_view)?.setSecure()
        // FLAG_SECURE stops screenshots and screen recording of this window until clearHeader
        // removes it.
        setScreenSecure()
    }
}
