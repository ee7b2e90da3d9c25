/*
 * Base class for the app's bottom-sheet dialogs. When the dialog is shown, it sets up the Material
 * sheet behaviour: the peek height is the full screen height or half of it, and the sheet can be
 * hidden. It hides or shows the app bar header as the sheet changes state, and passes slide and
 * state events to subclass hooks and an optional listener. Error and result dialogs are shown
 * through the host activity's interfaces. The deepest scroll ratio reached in a list or nested
 * scroll view is kept and sent once through the presenter when the fragment pauses or is
 * destroyed; a screen event is sent on each resume.
 */
package com.lanretix.android.lismobookstore.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.GetDownloadErrorItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView
import app.presenter.DownloadErrorPresenter
import app.ui.setOnGlobalLayoutListener
import app.usecase.AnalyticsEvent
import app.usecase.DialogMessageUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetDownloadErrorItemUseCase
import app.util.DisplayUtils
import app.util.ErrorCodeMapper
import app.util.LogUtils
import java.math.BigDecimal
import java.math.RoundingMode
import app.model.ApiErrorCode
import io.reactivex.rxjava3.exceptions.CompositeException

/**
 * Subclasses provide a screen name and id. The layout may contain the ids nested_scroll,
 * app_bar_layout, half_modal_content_layout and header_bottom_arrow; each lookup is null-safe, so
 * a layout without them skips that step.
 */
abstract class BaseBottomSheetDialogFragment: BottomSheetDialogFragment(),
    FirebaseEventParameterRepositoryImpl.FirebaseEventSender {

    /**
     * Gets raw slide offsets from the sheet behaviour, and RecyclerView state changes only when a
     * drag starts in a list watched by observeScroll.
     */
    interface SheetListener {
        fun onSlide(bottomSheet: View, slideOffset: Float)
        /**
         * Despite its name, it is called with the RecyclerView being scrolled, not the sheet, and
         * newState is always SCROLL_STATE_DRAGGING.
         */
        fun onStateChanged(recyclerView: RecyclerView, newState: Int)
    }

    /**
     * Implemented by the host activity when a check dialog's target is another bottom sheet rather
     * than a BaseFragment.
     */
    interface DialogResultListener {
        fun onDialogAction(dialog: DialogFragment, childFragment: BaseBottomSheetDialogFragment, tag: String?, flags: Int)
    }

    /**
     * Copied from the behaviour each time the dialog is shown. It stays 0 until then.
     */
    var peekHeight: Int = 0
        private set
    /**
     * The last non-zero measured height of the app bar. It is used to restore the bar after it has
     * been squeezed to zero height, so 0 means "not yet measured".
     */
    private var appBarHeight: Int = 0
    private var sheetListener: SheetListener? = null

    /**
     * The deepest scroll ratio seen so far, rounded to two decimals. It only grows until
     * resetScrollRatio is called.
     */
    private var maxScrollRatio: BigDecimal = BigDecimal.ZERO
    /**
     * True once the current maxScrollRatio has been sent. A new maximum sets it back to false, so
     * each value is sent at most once.
     */
    private var reportPending: Boolean = false
    /**
     * The screen id passed to observeScroll. When it is null, events are sent under getScreenId().
     */
    private var screenId: String? = null

    /**
     * Fixed at true; nothing in this class changes it.
     */
    val isDismissable: Boolean = true
    /**
     * Read only when the dialog is shown, so setFullHeight must be called before that to take
     * effect.
     */
    private var fullHeightEnabled: Boolean = true

    /**
     * Built on first use. That use calls requireContext(), so it must happen while the fragment is
     * attached; onViewCreated is the first caller here.
     */
    private val presenter by lazy {
        DownloadErrorPresenter(
            this,
            FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
            GetDownloadErrorItemUseCase(GetDownloadErrorItemRepositoryImpl),
            DownloadUseCase(requireContext(), FirebaseEventParameterRepositoryImpl(this)),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            DialogMessageUseCase()
        )
    }

    /**
     * The sheet view and its behaviour exist only once the dialog is shown, so all sheet setup is
     * deferred to the show listener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
            .apply {
                setOnShowListener { di ->
                    onDialogShown(this, this@BaseBottomSheetDialogFragment, di)
                }
            }
    }

    /**
     * The di parameter is unused. If the dialog is not a BottomSheetDialog, or it has no
     * design_bottom_sheet view, nothing is configured and peekHeight stays 0.
     */
    private fun onDialogShown(dialog: Dialog, fragment: BaseBottomSheetDialogFragment, di: DialogInterface) {
        (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                // retrieve behavior
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Collapsed stays a real stop between expanded and hidden, which the
                // STATE_COLLAPSED branch below relies on.
                behavior.skipCollapsed = false
                behavior.isHideable = true

                // A detached fragment has no resources to measure. In that case the behaviour
                // keeps its current peek height, and that value is still copied below.
                if (fragment.isAdded) {
                    val height: Int
                    if (fragment.fullHeightEnabled) {
                        // set height equal to screen height
                        height = fragment.resources.displayMetrics.heightPixels
                    } else {
                        // set height equal to half screen height
                        height = fragment.resources.displayMetrics.heightPixels / 2
                    }
                    // For example, on a 2400 px tall screen the peek height is 2400, or 1200 with
                    // full height disabled.
                    behavior.peekHeight = height
                }

                // get peekHeight
                fragment.peekHeight = behavior.peekHeight

                // The scroll bar stays hidden until the sheet is fully expanded; showAppBar turns
                // it back on.
                fragment.view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.apply {
                    setVerticalScrollBarEnabled(false)
                }
                fragment.view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.apply {
                    // A null outline provider gives the app bar no outline, so it casts no
                    // elevation shadow.
                    outlineProvider = null
                    // Runs on every layout pass. A real height is recorded first, then the bar is
                    // squeezed to zero height. It is restored only when the sheet is already
                    // expanded.
                    setOnGlobalLayoutListener {
                        val measuredHeight =
                            fragment.view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.height ?: 0
                        // Once squeezed, the bar measures 0. This check keeps the earlier real
                        // height rather than overwriting it.
                        if (measuredHeight != 0) fragment.appBarHeight = measuredHeight
                        if ((fragment.appBarHeight != 0) && (layoutParams != null)) {
                            layoutParams?.apply {
                                height = 0
                            }
                        }
                        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                            fragment.showAppBar()
                        }
                    }
                }

                // The callback is added on each show. Repeated showing of the same dialog would
                // add more callbacks.
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        fragment.sheetListener?.onSlide(bottomSheet, slideOffset)
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Expanded shows the header. Every other state hides it, then calls the
                        // matching subclass hook.
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                fragment.showAppBar()
                                fragment.onSheetExpanded()
                            }
                            // Collapsing also puts the nested content back at its top, so the next
                            // expansion starts there.
                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                fragment.hideAppBarAndScroll()
                                fragment.view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.scrollTo(0, 0)
                                fragment.onSheetCollapsed()
                            }
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                fragment.hideAppBarAndScroll()
                                fragment.onSheetHidden()
                            }
                            else -> {
                                fragment.hideAppBarAndScroll()
                                fragment.onSheetSettling()
                            }
                        }
                    }

                })
            }
        }
    }

    open fun onSheetCreated() {

    }

    protected open fun onSheetExpanded() {

    }

    protected open fun onSheetSettling() {

    }

    protected open fun onSheetCollapsed() {

    }

    /**
     * Called when the sheet is dismissed: a soft keyboard it left open is closed, so the screen
     * below is presented without it. Subclasses drop what the sheet showed here, so the next
     * presentation starts fresh.
     */
    protected open fun hideKeyboardAndPresent() {
        // The dialog window's token is tried first, then the fragment view's. With neither, there
        // is no window to close the keyboard from, so the method returns.
        val token = dialog?.window?.decorView?.windowToken ?: view?.windowToken ?: return
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(token, 0)
    }

    /** Called once the sheet has been swiped or set out of sight (STATE_HIDDEN). */
    protected open fun onSheetHidden() {
    }

    /**
     * This first access to the presenter builds it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.updateLayoutForTablet()
        // The optional header arrow collapses the sheet through the presenter, unless a subclass
        // overrides onArrowClicked.
        view.findViewById<ImageView>(R.id.header_bottom_arrow)?.setOnClickListener {
            onArrowClicked()
        }
        dialog?.window?.setDimAmount(0.5f)
    }

    /**
     * It sizes the content for a wide screen using the inset-free size: it centres the content in
     * a square whose side is the screen height. The nested scroll view is used if present,
     * otherwise the half-modal content layout. Its layout params must be MarginLayoutParams, or
     * the cast throws.
     */
    protected fun adjustContentMargins() {
        DisplayUtils.getSizeWithoutInsets(activity)?.let {
            val width = it.x
            val height = it.y

            (view?.findViewById<NestedScrollView>(R.id.nested_scroll)
                ?: view?.findViewById<LinearLayout>(R.id.half_modal_content_layout))
                ?.let { view ->
                    (view.layoutParams as ViewGroup.MarginLayoutParams)
                        .apply {
                            // For example, width 2000 and height 1200 give a margin of 400 on each
                            // side, leaving 1200 px of width. Top and bottom margins are set to 0.
                            val margin = (width - height) / 2
                            setMargins(margin, 0, margin, 0)
                            view.layoutParams = this
                            view.requestLayout()
                        }
                }
        }
    }

    protected open fun onArrowClicked() {
        presenter.collapseSheet()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTransparentStyle
    }

    abstract fun getScreenName(): String
    abstract fun getScreenId(): String

    /** The screen id that events of this sheet are sent under; the sheet's own screen id unless a sheet names another. */
    open fun getDefaultScreenId(): String = getScreenId()

    /**
     * This does nothing if the activity is not a FragmentHost.
     */
    protected fun launchForResult(activityResultLauncher: ActivityResultLauncher<Intent>, intent: Intent) {
        (activity as? BaseFragment.FragmentHost)?.launchActivityForResult(activityResultLauncher, intent)
    }

    /**
     * When a result string is given, it is parsed and formatted by the error-type mapper.
     * Otherwise the numeric resultCode is used, with 0 for the error code and an empty status when
     * it is null. The API code and status are shown in hexadecimal, so apiCode 255 becomes "ff".
     */
    protected fun showResultDialog(result: String?, apiCode: Int, resultCode: Int?, errorType: ApiErrorCode, messageId: Int?, aid: String?) {
        val resultBundle = ErrorCodeMapper.createResultBundle(aid = aid, messageId = messageId)

        val errorCode: String
        val apiStatusStr: String
        if (result != null) {
            apiStatusStr = ErrorCodeMapper.parseResultCode(
                resultCode = result,
                apiErrorType = errorType
            ).toString(16)
            errorCode = ErrorCodeMapper.formatErrorCode(
                apiCode = apiCode,
                resultCode = result,
                apiErrorType = errorType
            )
        } else {
            // With no result and no code, the status text stays empty and the mapped error code
            // uses 0.
            apiStatusStr = resultCode?.toString(16) ?: ""
            errorCode = ErrorCodeMapper.mapErrorCode(
                apiCode = apiCode,
                errorCode = resultCode ?: 0
            )
        }

        val dialog = DialogComponent.builder.build(
            errorCode = errorCode,
            results = resultBundle,
            apiCode = apiCode.toString(16),
            apiStatus = apiStatusStr
        )
        showDialog(dialog)
    }

    /**
     * A ServerApiException gets the detailed result dialog. Anything else, including a
     * CompositeException that holds neither a ServerApiException nor a nested CompositeException,
     * gets the generic dialog built from the string resources.
     */
    fun showApiErrorDialog(
        throwable: Throwable,
        target: Fragment? = parentFragment,
        tag: String? = null,
        requestCode: Int = 0,
        titleStringId: Int? = null,
        messageStringId: Int = R.string.bookapp_error_network_error,
        buttonStringId: Int = R.string.dialog_button_close,
        messageId: Int? = null
    ) {
        // target, tag and requestCode are not passed on here, so the result dialog is routed with
        // the parent fragment as target.
        if ((throwable is ServerApiException)) {
            showResultDialog(throwable.result, throwable.apiCode, null, ApiErrorCode.fromInt(throwable.apiCode), messageId, null)
        } else {
            // Inside a CompositeException, a ServerApiException is searched for first and takes precedence over a
            // nested CompositeException. A nested CompositeException is handled by recursion, which unwraps it the same way.
            if ((throwable is CompositeException)) {
                throwable.exceptions.firstOrNull {
                    (it is ServerApiException)
                }?.let {
                    // The return stops the generic dialog from also being shown after the
                    // recursive call has handled the error.
                    showApiErrorDialog(it, target, tag, requestCode, titleStringId, messageStringId, buttonStringId, messageId)
                    return
                }
                throwable.exceptions.firstOrNull {
                    it is CompositeException
                }?.let {
                    showApiErrorDialog(it, target, tag, requestCode, titleStringId, messageStringId, buttonStringId, messageId)
                    return
                }
            }
            // No second button is given (null), the fourth argument is the close button, and a
            // missing messageId is passed as 0.
            showDialog(BookDialogFragment.create(
                titleStringId?.let { BookDialogFragment.DialogText.StringResource(it) },
                BookDialogFragment.DialogText.StringResource(messageStringId),
                null,
                BookDialogFragment.DialogText.StringResource(buttonStringId),
                false,
                messageId ?: 0
            ), target, tag, requestCode)
        }
    }

    /**
     * The dialog is shown by the host activity and tied to childFragment. Nothing happens if the
     * activity is not a FragmentHost.
     */
    fun dispatchDialogToHost(dialog: BottomSheetDialogFragment, childFragment: BaseFragment?) {
        (activity as? BaseFragment.FragmentHost)?.showDialogFragment(dialog, childFragment)
    }

    /**
     * The target type picks the route. A BaseFragment goes to the activity as DialogLauncher.
     * Another bottom sheet goes to the activity as DialogResultListener, with requestCode passed
     * as its flags. Anything else is shown with no target.
     */
    fun showCheckDialog(dialog: DialogFragment, childFragment: Fragment? = parentFragment, tag: String? = null, requestCode: Int = 0) {
        if (childFragment != null && childFragment is BaseFragment) {
            (activity as? BaseFragment.DialogLauncher)?.showDialogFragment(dialog, childFragment, tag, requestCode)
        } else if (childFragment != null && childFragment is BaseBottomSheetDialogFragment) {
            (activity as? DialogResultListener)?.onDialogAction(dialog, childFragment, tag, requestCode)
        } else {
            (activity as? BaseFragment.DialogLauncher)?.showDialogFragment(dialog, null, tag, requestCode)
        }
    }

    /**
     * A target that is not a BaseFragment is dropped, so the dialog is shown with no target and
     * the same tag and request code.
     */
    fun showDialog(dialog: BookDialogFragment, childFragment: Fragment? = parentFragment, tag: String? = null, requestCode: Int = 0) {
        if (childFragment != null && childFragment is BaseFragment) {
            (activity as? BaseFragment.FragmentHost)?.showDialogFragment(dialog, childFragment, tag, requestCode)
        } else {
            (activity as? BaseFragment.FragmentHost)?.showDialogFragment(dialog, null, tag, requestCode)
        }
    }

    /**
     * It routes the same way as the BookDialogFragment overload, but takes the DialogComponent
     * built by showResultDialog.
     */
    fun showDialog(dialog: com.lanretix.android.lismobookstore.scene.component.DialogComponent, childFragment: Fragment? = parentFragment, tag: String? = null, requestCode: Int = 0) {
        if (childFragment != null && childFragment is BaseFragment) {
            (activity as? BaseFragment.FragmentHost)?.showDialogFragment(dialog, childFragment, tag, requestCode)
        } else {
            (activity as? BaseFragment.FragmentHost)?.showDialogFragment(dialog, null, tag, requestCode)
        }
    }

    /**
     * The aid is logged before the presenter builds and shows the dialog.
     */
    fun showDownloadErrorDialog(aid: String, fragment: Fragment? = parentFragment) {
        LogUtils.logMessage("BaseBottomSheetDialogFragment#showDownloadErrorDialog aid=$aid")
        presenter.showDownloadErrorDialog(aid, fragment)
    }

    /**
     * Called with download progress; it does nothing unless a subclass overrides it. Any of the
     * nullable values may be missing for a given status.
     */
    open fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {

    }

    /**
     * It makes the header visible. If the bar was squeezed to zero and its real height is known,
     * it gives the bar fresh wrap-content params with that height as the minimum, then lets the
     * content scroll bar show.
     */
    fun showAppBar() {
        (view?.findViewById<AppBarLayout>(R.id.app_bar_layout))?.apply {
            visibility = View.VISIBLE
            // Without a recorded height the bar stays at zero, since there would be no minimum
            // height to restore.
            if ((appBarHeight != 0) && (layoutParams != null) && (layoutParams.height == 0)) {
                layoutParams = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
                minimumHeight = appBarHeight
                requestLayout()
            }
        }
        view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.apply {
            setVerticalScrollBarEnabled(true)
        }
    }

    /**
     * The bar is first made invisible, and its zero height then removes the space it took. If its
     * height has not been measured yet, it is only made invisible.
     */
    private fun hideAppBarAndScroll() {
        view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.visibility = View.INVISIBLE
        view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.apply {
            setVerticalScrollBarEnabled(false)
        }
        view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.let { appBar ->
            // collapse the app bar once its measured height is known
            if ((appBarHeight != 0) && (appBar.layoutParams?.height != 0)) {
                appBar.layoutParams?.height = 0
                appBar.requestLayout()
            }
        }
    }

    open fun onReset() {
        
    }

    /**
     * The top-line view is inserted at index 0, above the existing children. Each call adds
     * another one.
     */
    protected fun addTopLine() {
        (view?.findViewById<LinearLayout>(R.id.half_modal_content_layout))?.addView(layoutInflater.inflate(R.layout.common_bottom_sheet_top_line, null), 0)
    }

    /** Whether the app bar (the sheet's header) is shown and not squeezed to zero height. */
    fun isHeaderExpanded(): Boolean =
        view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.let {
            it.visibility == View.VISIBLE && it.layoutParams?.height != 0
        } ?: false

    /** Hides the app bar (the sheet's header) and the scroll bar of the content. */
    fun collapseHeader() {
        hideAppBarAndScroll()
    }

    /** Puts the sheet in its half-expanded state. */
    fun halfExpandSheet() {
        (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    /**
     * Collapsing also smooth-scrolls the content to its top, matching what the STATE_COLLAPSED
     * callback does instantly.
     */
    fun collapseSheet() {
        (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                // retrieve behavior
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                view?.findViewById<NestedScrollView>(R.id.nested_scroll)?.smoothScrollTo(0,0)
            }
        }
    }

    /**
     * It returns null before the dialog exists or when there is no sheet view. Otherwise it
     * returns a BottomSheetBehavior STATE_ constant.
     */
    protected fun getSheetState(): Int? {
        return  (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                // retrieve behavior
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state
            }
        }
    }

    /**
     * Only one watched list is tracked at a time, because the screen id is overwritten on each
     * call.
     */
    protected fun observeScroll(recyclerView: RecyclerView?, screenId: String? = null, maxItemCount: Int? = null) {
        if (recyclerView == null) {
            return
        }
        this@BaseBottomSheetDialogFragment.screenId = screenId
        recyclerView.apply {
            // Every scroll listener on the list is removed, including any added elsewhere, so
            // repeated calls do not stack listeners.
            clearOnScrollListeners()
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        sheetListener?.onStateChanged(recyclerView, newState)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // A list still at its top (it cannot scroll up) does not update the ratio.
                    // Small scrolls near the top are therefore ignored.
                    if (recyclerView.canScrollVertically(-1)) {
                        updateRecyclerScrollRatio(recyclerView, maxItemCount)
                    }
                }
            })
        }
    }

    /**
     * The ratio is the number of items through the last visible one, divided by the item count.
     * maxItemCount, when given, overrides the adapter count.
     */
    protected fun updateRecyclerScrollRatio(recyclerView: RecyclerView, maxItemCount: Int?) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager
        val itemCount = maxItemCount
            ?: recyclerView.adapter?.itemCount ?: 1
        if (itemCount == 0) {
            return
        }
        // The position is 0-based, so 1 is added. With no LinearLayoutManager it counts as
        // position 0, giving 1.
        val position = (manager?.findLastVisibleItemPosition() ?: 0) + 1
        val itemPosition = BigDecimal.valueOf(position.toLong())
        val count = BigDecimal.valueOf(itemCount.toLong())
        // For example, last visible position 4 in 20 items gives 5 / 20 = 0.25. Position 2 of 3
        // gives 3 / 3 = 1.00.
        val ratio = itemPosition.divide(count, 2, RoundingMode.HALF_EVEN)
        if (ratio > maxScrollRatio) {
            maxScrollRatio = ratio
            reportPending = false
        }
    }

    /**
     * It registers a scroll listener through the view's own setter, which the ratio update depends
     * on. A null view is ignored.
     */
    protected fun observeNestedScroll(nestedScrollView: ObservableNestedScrollView?) {
        nestedScrollView ?: return
        nestedScrollView.setOnNestedScrollViewListener(object : ObservableNestedScrollView.OnNestedScrollListener {
            override fun onNestedScroll(scrollView: ObservableNestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (scrollView != null && scrollView.canScrollVertically(-1)) {
                    updateNestedScrollRatio(scrollView)
                }
            }
        })
    }

    protected fun updateNestedScrollRatio(scrollView: ObservableNestedScrollView) {
        // The first child is taken as the full scrolled content. Without a child the height is
        // taken as 1 px.
        val height = scrollView.children.firstOrNull()?.height ?: 1
        if (height == 0) {
            return
        }
        // The bottom edge of the visible area is used. For example, scrollY 600 with a view height
        // of 800 gives 1400; with content 2000 px tall the ratio is 1400 / 2000 = 0.70.
        val scrollPosition = BigDecimal.valueOf((scrollView.scrollY + scrollView.height).toLong())
        val count = BigDecimal.valueOf(height.toLong())
        val ratio = scrollPosition.divide(count, 2, RoundingMode.HALF_EVEN)
        if (ratio > maxScrollRatio) {
            maxScrollRatio = ratio
            reportPending = false
        }
    }

    /**
     * After a reset, nothing is sent until a new, positive ratio has been recorded.
     */
    fun resetScrollRatio() {
        maxScrollRatio = BigDecimal.ZERO
        reportPending = false
    }

    /**
     * The ratio is sent only when it is positive and not yet sent, and only while the app is in
     * the foreground, unless the fragment is being destroyed. It does nothing if the application
     * is not a GarranoApplication.
     */
    private fun sendScrollEvent(isDestroyed: Boolean) {
        (activity?.application as? GarranoApplication)?.let {
            // On destroy the foreground check is skipped, so the last unsent ratio is not lost
            // when the app closes in the background.
            if ((isDestroyed || it.isApplicationForeground()) && !reportPending && maxScrollRatio > BigDecimal.ZERO) {
                // The screen id given to observeScroll wins over the sheet's own id.
                presenter.sendScrollEvent(maxScrollRatio, screenId ?: getScreenId())
                reportPending = true
            }
        }
    }

    /**
     * The keyboard is closed after the base dismissal, using the window token that is still
     * reachable.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideKeyboardAndPresent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The final unsent maximum is sent even if the app is no longer in the foreground.
        sendScrollEvent(true)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen sends the current maximum. It is not sent again later unless a deeper
        // scroll follows.
        sendScrollEvent(false)
    }

    override fun onResume() {
        super.onResume()
        // A screen event is sent every time the sheet resumes, including when it comes back from
        // another screen.
        presenter.sendScreenEvent()
    }

    /**
     * Only one listener is held; a new one replaces the old. It gets slide events from the sheet
     * and drag starts from lists watched by observeScroll.
     */
    fun setSheetListener(listener: SheetListener) {
        this.sheetListener = listener
    }

    /**
     * Read only when the dialog is shown, so changing it later does not resize a sheet that is
     * already visible.
     */
    fun setFullHeight(state: Boolean) {
        fullHeightEnabled = state
    }
}
