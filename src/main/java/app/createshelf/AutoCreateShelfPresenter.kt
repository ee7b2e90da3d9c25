/*
 * Keeps the auto-shelf form state: keywords, categories, read types, one download status, extra
 * types and a shelf name. The fragment feeds this state in through the show methods, and the
 * presenter writes each value back to the fragment as label text. saveState and restoreState carry
 * that state through a Bundle under the companion keys, and restoring replays the show methods so
 * the labels are painted again. createShelf checks the name and the conditions, fetches the
 * directory count off the main thread, and then addShelfWithAutoFilters turns the held view models
 * into a FilterSetting for an AUTO shelf. The lock switch is driven by confirmLock and
 * onConfirmLockResult, which coordinate the coach-mark state, the passcode dialog on the hosting
 * CreateShelfActivity and the switch.
 */
package app.createshelf

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.fragment.AutoCreateShelfFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel
import com.lanretix.android.lismobookstore.scene.input.DlStatusItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ExtraTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ReadTypeItemViewModel
import app.model.LockStatus
import app.model2.AdditionalFilter
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.CheckIfShowAutoShelfCreatedDialogUseCase as CheckAutoShelfCreatedDialogUseCase
import app.usecase.DisableShowAutoShelfCreatedDialogUseCase
import app.usecase.DisplayAutoCreateShelfUseCase
import app.usecase.ManageCoachMarkUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.disposables.Disposable
import app.dialog.DialogAction
import app.constant.ReadingStatus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Every collaborator arrives through the constructor. The hosting activity is reached through
 * view.activity and is only acted on when it is a CreateShelfActivity; with any other host, those
 * steps are silently skipped.
 */
class AutoCreateShelfPresenter(
    val view: AutoCreateShelfFragment,
    val displayAutoCreateShelfUseCase: DisplayAutoCreateShelfUseCase,
    val addShelfUseCase: AddShelfUseCase,
    val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    val checkIfShowAutoShelfCreatedDialogUseCase: CheckAutoShelfCreatedDialogUseCase,
    val disableShowAutoShelfCreatedDialogUseCase: DisableShowAutoShelfCreatedDialogUseCase,
    val analyticsEventUseCase: AnalyticsEventUseCase
) {

    /**
     * saveState writes under these keys and restoreState reads under them. An entry missing from
     * the bundle restores as an empty list, an empty string, a fresh DlStatusItemViewModel or
     * false.
     */
    companion object {
        const val KEY_INPUT_KEYWORD = "key_input_keyword"
        const val KEY_INPUT_CATEGORY = "key_input_category"
        const val KEY_INPUT_READ_TYPE = "key_input_read_type"
        const val KEY_INPUT_DL_STATUS = "key_input_dl_status"
        const val KEY_INPUT_EXTRA_TYPE = "key_input_extra_type"
        const val KEY_INPUT_SHELF_NAME = "key_input_shelf_name"
        const val KEY_INPUT_SHELF_LOCK = "key_input_shelf_lock"
    }

    /**
     * Holds the subscriptions from createShelf and addShelfWithAutoFilters until disposeAndFinish
     * disposes them. Nothing in this class removes entries from the list.
     */
    private val disposables: MutableList<Disposable> = mutableListOf()

    /**
     * The current selections. The matching show method or restoreState replaces each one as a
     * whole, and addShelfWithAutoFilters reads them all when it builds the filter.
     */
    private val keywords: MutableList<String> = ArrayList()
    private val categories: MutableList<CategoryItemViewModel> = ArrayList()
    private val readTypes: MutableList<ReadTypeItemViewModel> = ArrayList()
    /**
     * A single choice, not a list. A freshly constructed instance is what a restore falls back to
     * when nothing was saved.
     */
    private var dlStatus: DlStatusItemViewModel = DlStatusItemViewModel()
    private val extraTypes: MutableList<ExtraTypeItemViewModel> = mutableListOf()

    /**
     * The name shown in the name field. Only updateShelfName writes it, so the field and this
     * value change together.
     */
    private var shelfName: String = ""
    /**
     * Stops createShelf from starting a second request while a directory-count or add-shelf
     * request is running. Each subscriber callback resets it, except the success path that goes on
     * to addShelfWithAutoFilters, which keeps it set until the add finishes.
     */
    private var isCreating: Boolean = false
    /**
     * suppressNextTap sets this flag, and the next ACTION_UP in handleShelfNameTouch clears it.
     * The clearing happens whether or not that release landed inside the field.
     */
    private var suppressNextShelfNameTap: Boolean = false

    /**
     * An empty list shows the normal state instead of a count. A non-empty list shows its size as
     * the count, capped for display: 999 keywords show "999", while 1000 show the over-999 string
     * resource.
     */
    fun showKeywords(keywordList: List<String>) {
        keywords.clear()
        if (keywordList.isEmpty()) {
            view.showNormalState()
        } else {
            keywords.addAll(keywordList)
            when {
                keywords.size <= 999 -> view.setKeywordCount(keywords.size.toString())
                else -> {
                    val data =
                        view.getString(R.string.garrano_create_shelf_over_999)
                    view.setKeywordCount(data)
                }
            }
        }

    }

    /**
     * A null or empty list shows the not-selected string in the inactive colour. Otherwise the
     * names are joined with single spaces, so names A, B and C become "A B C". reduce is only
     * reached with at least one element, so it has a value to start from.
     */
    fun showCategories(list: ArrayList<CategoryItemViewModel>?) {
        categories.clear()
        if (list.isNullOrEmpty()) {
            val data = view.getString(R.string.garrano_create_shelf_not_selected)
            view.setCategoryName(
                data,
                R.color.filter_setting_item_view_inactive_text_color
            )
        } else {
            categories.addAll(list)
            categories.map { it.categoryName }.reduce { acc, s -> "$acc $s" }.apply {
                view.setCategoryName(this)
            }
        }
    }

    /**
     * Follows the same pattern as showCategories, using readTypeName for the label.
     */
    fun showReadTypes(list: ArrayList<ReadTypeItemViewModel>?) {
        readTypes.clear()
        if (list.isNullOrEmpty()) {
            val data = view.getString(R.string.garrano_create_shelf_not_selected)
            view.setReadTypeName(
                data,
                R.color.filter_setting_item_view_inactive_text_color
            )
        } else {
            readTypes.addAll(list)
            readTypes.map { it.readTypeName }.reduce { acc, s -> "$acc $s" }.apply {
                view.setReadTypeName(this)
            }
        }
    }

    /**
     * The status counts as unset when its name is empty or equals the not-selected string itself.
     * In that case the not-selected string is shown in the inactive colour. Any other name is
     * shown as it is.
     */
    fun showDlStatus(selectDlStatus: DlStatusItemViewModel) {
        dlStatus = selectDlStatus
        val default = view.getString(R.string.garrano_create_shelf_not_selected)
        if (default != dlStatus.dlStatusName && dlStatus.dlStatusName.isNotEmpty()) {
            view.setDlStatusName(dlStatus.dlStatusName)
        } else {
            view.setDlStatusName(default, R.color.filter_setting_item_view_inactive_text_color)
        }
    }

    /**
     * Follows the same pattern as showCategories, using extraTypeName for the label.
     */
    fun showExtraTypes(list: ArrayList<ExtraTypeItemViewModel>?) {
        extraTypes.clear()
        if (list.isNullOrEmpty()) {
            val data = view.getString(R.string.garrano_create_shelf_not_selected)
            view.setExtraTypeName(
                data,
                R.color.filter_setting_item_view_inactive_text_color
            )
        } else {
            extraTypes.addAll(list)
            extraTypes.map { it.extraTypeName }.reduce { acc, s -> "$acc $s" }.apply {
                view.setExtraTypeName(this)
            }
        }
    }

    /**
     * Stores the name here and, when the host is a CreateShelfActivity, submits the same stored
     * value to the activity as well.
     */
    fun applyShelfName(shelfName: String) {
        updateShelfName(shelfName)

        val activity = view.activity
        if (activity is CreateShelfActivity) {
            activity.submitShelfName(this.shelfName)
        }
    }

    /**
     * Works the other way round from applyShelfName: it pulls the name back from the activity and
     * sets the lock switch from the activity's isReadyToCreate.
     */
    fun restoreShelfNameFromActivity() {
        val activity = view.activity
        if (activity is CreateShelfActivity) {
            updateShelfName(activity.shelfName)
            view.setSwitchState(activity.isReadyToCreate())
        }
    }

    /**
     * Passes both positions, with the vertical-scroll event name, to the helper and returns the
     * helper's Boolean unchanged.
     */
    fun logVerticalScroll(nextY: Int, prevY: Int): Boolean {
        return analyticsEventUseCase.logScrollEvent(
            nextY,
            prevY,
            AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_VERTICAL_SCROLL
        )
    }

    /**
     * Each list is copied into a new ArrayList, the type the Bundle put methods take. The lock
     * flag is stored as true only when the host is a CreateShelfActivity whose isReadyToCreate
     * returns true; any other host stores false.
     */
    fun saveState(outState: Bundle) {
        outState.putStringArrayList(KEY_INPUT_KEYWORD, ArrayList(keywords))
        outState.putParcelableArrayList(KEY_INPUT_CATEGORY, ArrayList(categories))
        outState.putParcelableArrayList(KEY_INPUT_READ_TYPE, ArrayList(readTypes))
        outState.putParcelable(KEY_INPUT_DL_STATUS, dlStatus)
        outState.putParcelableArrayList(KEY_INPUT_EXTRA_TYPE, ArrayList(extraTypes))
        outState.putString(KEY_INPUT_SHELF_NAME, shelfName)
        outState.putBoolean(KEY_INPUT_SHELF_LOCK, (view.activity as? CreateShelfActivity)?.isReadyToCreate() == true)
    }

    fun suppressNextTap() {
        suppressNextShelfNameTap = true
    }

    /**
     * While a name exists, ACTION_DOWN sets the create-shelf result to false and ACTION_UP sets it
     * back to true, so it is false only while the finger is down. Other actions, such as moves,
     * are ignored.
     */
    fun handleShelfNameTouch(editTextView: View, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (shelfName.isNotEmpty()) {
                    view.setCreateShelfResult(false)
                }
            }
            MotionEvent.ACTION_UP -> {
                // The release position is in the field's own coordinates, so the tap counts only
                // from 0 to the width and from 0 to the height. On a field 200 wide, x = -3 or x =
                // 201 falls outside, and nothing opens.
                if (event.x <= editTextView.width &&
                    event.y <= editTextView.height &&
                    event.x >= 0f &&
                    event.y >= 0f
                ) {
                    // A pending suppression skips both opening the name input and logging its
                    // analytics event, for this one release only.
                    if (!suppressNextShelfNameTap) {
                        view.showShelfNameInput(shelfName)
                        analyticsEventUseCase.logEvent(
                            AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_SHELF_NAME
                        )
                    }
                }
                if (shelfName.isNotEmpty()) {
                    view.setCreateShelfResult(true)
                }
                // Cleared on every ACTION_UP, inside the field or not, so one suppressNextTap
                // covers exactly one release.
                suppressNextShelfNameTap = false
            }
        }
    }

    /**
     * A null bundle returns early and leaves all current state as it was.
     */
    fun restoreState(bundle: Bundle?) {
        if (bundle == null) {
            return
        }

        keywords.clear()
        categories.clear()
        readTypes.clear()
        extraTypes.clear()

        val inputKeyword = bundle.getStringArrayList(KEY_INPUT_KEYWORD) ?: emptyList()
        val inputShelfName = bundle.getString(KEY_INPUT_SHELF_NAME) ?: ""

        val inputCategory: ArrayList<CategoryItemViewModel>
        val inputReadType: ArrayList<ReadTypeItemViewModel>
        val inputExtraType: ArrayList<ExtraTypeItemViewModel>
        val inputDlStatus: DlStatusItemViewModel

        // From API 33 the typed getParcelable overloads, which take the item class, are used.
        // Older releases fall back to the untyped calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            inputCategory = bundle.getParcelableArrayList(
                KEY_INPUT_CATEGORY,
                CategoryItemViewModel::class.java
            ) ?: ArrayList()
            inputReadType = bundle.getParcelableArrayList(
                KEY_INPUT_READ_TYPE,
                ReadTypeItemViewModel::class.java
            ) ?: ArrayList()
            inputDlStatus = bundle.getParcelable(KEY_INPUT_DL_STATUS, DlStatusItemViewModel::class.java) ?: DlStatusItemViewModel()
            inputExtraType = bundle.getParcelableArrayList(
                KEY_INPUT_EXTRA_TYPE,
                ExtraTypeItemViewModel::class.java
            ) ?: ArrayList()
        } else {
            inputCategory =
                bundle.getParcelableArrayList(
                    KEY_INPUT_CATEGORY
                ) ?: ArrayList()
            inputReadType =
                bundle.getParcelableArrayList(
                    KEY_INPUT_READ_TYPE
                ) ?: ArrayList()
            inputDlStatus =
                bundle.getParcelable(KEY_INPUT_DL_STATUS) ?: DlStatusItemViewModel()
            inputExtraType =
                bundle.getParcelableArrayList(
                    KEY_INPUT_EXTRA_TYPE
                ) ?: ArrayList()
        }

        // Each show call both stores its value and repaints the label. applyShelfName also submits
        // the restored name to a CreateShelfActivity host, so the activity gets the name before
        // the lock check below.
        showKeywords(inputKeyword)
        showCategories(inputCategory)
        showReadTypes(inputReadType)
        showDlStatus(inputDlStatus)
        showExtraTypes(inputExtraType)
        applyShelfName(inputShelfName)
        // When the switch was on and isShelfLocked is false, the lock confirmation flow is run
        // again after a restore.
        if (bundle.getBoolean(KEY_INPUT_SHELF_LOCK) && !displayAutoCreateShelfUseCase.isShelfLocked()) {
            // confirmLock does nothing unless the host is a CreateShelfActivity. From there it may
            // show the confirm dialog again or go straight to passcode handling.
            confirmLock(true)
        }
    }

    fun showCategorySelection() {
        // Gives the view the presenter's own list of current categories, then logs the tab event.
        view.showCategorySelection(categories)
        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_TAB_CATEGORY)
    }

    fun showDlStatusSelection() {
        // Gives the view the current single status, then logs the download-status event.
        view.showDlStatusSelection(dlStatus)
        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_DOWNLOAD_STATUS)
    }

    fun showExtraTypeSelection() {
        view.showExtraTypeSelection(extraTypes)
        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_ADDITIONAL)
    }

    fun showKeywordSelection() {
        // Passes a copy, so changes the view makes to that list do not reach keywords.
        view.showKeywordSelection(ArrayList(keywords))
        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_KEYWORD)
    }

    /**
     * The checks run in order. An empty name shows dialog C0009. No condition at all shows C0025.
     * A request already running makes the call return with nothing done. Only a call that passes
     * all three shows the loading indicator, starts the count request and logs the create event.
     */
    fun createShelf(shelfName: String, isLocked: Boolean) {
        if (shelfName.isEmpty()) {
            val dialogComponent = DialogComponent.newInstance(
                "C0009",
                eventScreenId = view.getEventScreenId(),
                className = "AutoCreateShelfPresenter",
                methodName = "onClickNewCreateShelfAdd",
                lineNumber = 217
            )
            view.showDialog(dialogComponent)
            return
        }

        // No condition means all three lists are empty, the extra types are empty, and the
        // download status value equals the None value.
        val isNoConditionSet = keywords.isEmpty() &&
            categories.isEmpty() &&
            readTypes.isEmpty() &&
            dlStatus.dlStatusValue == DlStatusItemViewModel.DlStatusType.None.value &&
            extraTypes.isEmpty()
        if (isNoConditionSet) {
            val dialogComponent = DialogComponent.newInstance(
                "C0025",
                eventScreenId = view.getEventScreenId(),
                className = "AutoCreateShelfPresenter",
                methodName = "onClickNewCreateShelfAdd",
                lineNumber = 230
            )
            view.showDialog(dialogComponent)
            return
        }

        if (isCreating) return

        isCreating = true
        showLoading()
        // The count is fetched on the IO scheduler and handled on the main thread. A count of 98
        // goes on to add the shelf. A count of 99, any higher count or a null count removes the
        // progress fragment, shows N0064 and releases the guard.
        displayAutoCreateShelfUseCase.getDirectoryCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { directoryCount ->
                    if (directoryCount != null && directoryCount < 99) {
                        addShelfWithAutoFilters(shelfName, isLocked)
                    } else {
                        finishCreateShelf()
                        val dialogComponent = DialogComponent.newInstance("N0064")
                        view.showDialog(dialogComponent)
                        isCreating = false
                    }
                },
                { error ->
                    LogUtils.logMessage(error.toString())
                    isCreating = false
                    finishCreateShelf()
                }
            )
            .apply {
                disposables.add(this)
            }
        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_CREATE_NEW_SHELF)
    }

    fun showReadStatusSelection() {
        // Gives the view the current read types, then logs the read-status event.
        view.showReadTypeSelection(readTypes)
        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_READ_STATUS)
    }

    /**
     * Acts only when the host is a CreateShelfActivity. Turning the switch on shows the confirm
     * dialog while the CONFIRM_LOCK coach mark is still due. Otherwise isShelfLocked decides: true
     * turns the switch back off and shows the passcode dialog, false marks the passcode as passed.
     * Turning the switch off clears that mark. The lock event is logged in both directions.
     */
    fun confirmLock(isLocked: Boolean) {
        val activity = view.activity
        if (activity is CreateShelfActivity) {
            if (isLocked) {
                val needToShowLockTutorial = manageCoachMarkUseCase.shouldShowCoachMark(
                    ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK
                )
                if (needToShowLockTutorial) {
                    showConfirmLockDialog()
                } else {
                    val isHidden = displayAutoCreateShelfUseCase.isShelfLocked()
                    if (isHidden) {
                        view.setSwitchState(false)
                        activity.showPassCodeDialog()
                    } else {
                        activity.markPassCodeSucceeded()
                    }
                }
            } else {
                activity.clearPassCodeSucceeded()
            }
            analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_AUTO_SHELF_LOCK_SHELF)
        }
    }

    /**
     * Disposing drops any pending callbacks, which would otherwise remove the progress fragment,
     * so it is removed here directly.
     */
    fun disposeAndFinish() {
        disposables.forEach { disposable -> disposable.dispose() }
        finishCreateShelf()
    }

    /**
     * Tells two dialog results apart by request code. For the confirm-lock code, HIDE either marks
     * the passcode as passed or, when isShelfLocked is true, turns the switch off and shows the
     * passcode dialog. Any other action, or a null one, turns the switch off and logs a cancel.
     */
    fun onConfirmLockResult(isLocked: Boolean, requestCode: Int, action: DialogAction?) {
        // Result of the confirm-lock dialog
        if (requestCode == 73512341) {
            action?.let {
                when (it) {
                    DialogAction.HIDE -> {
                        val isHidden = displayAutoCreateShelfUseCase.isShelfLocked()
                        if (!isHidden) {
                            val act = view.activity
                            if (act is CreateShelfActivity) {
                                act.markPassCodeSucceeded()
                            }
                        } else {
                            view.setSwitchState(false)
                            val act = view.activity
                            if (act is CreateShelfActivity) {
                                act.showPassCodeDialog()
                            }
                        }
                        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_CONFIRM_LOCK_LOCK_SHELF_CONFIRM)
                    }
                    else -> {
                        view.setSwitchState(false)
                        analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_CONFIRM_LOCK_CANCEL)
                    }
                }
            } ?: run {
                view.setSwitchState(false)
                analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_CONFIRM_LOCK_CANCEL)
            }

            // Disabling the CONFIRM_LOCK coach mark changes what confirmLock checks before it
            // shows this dialog.
            if (isLocked) {
                manageCoachMarkUseCase.disableCoachMark(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK)
            }
        } else if (requestCode == 73512279) {
            // Result of the auto-shelf-created dialog
            if (isLocked) {
                disableShowAutoShelfCreatedDialogUseCase.setShowAutoShelfCreatedDialogDisabled(
                    true
                )
            }
            view.finishActivity()
        }
    }

    /**
     * Turns the held view models into domain filters. A read type or extra type whose value maps
     * to nothing is dropped, not passed on. For example, a read type value other than UnRead,
     * Reading or Read leaves readStatuses without an entry for it. An unmapped download value
     * becomes NONE.
     */
    private fun addShelfWithAutoFilters(shelfName: String, isLocked: Boolean) {
        val keywordFilters = keywords.map { Shelf.ShelfKeyword(it) }
        val categoryFilters =
            categories.map { Category(CategoryId(it.categoryId), it.categoryName, it.categoryIndex, true) }
        val readStatuses = mutableListOf<ReadingStatus>()
        readTypes.forEach { readTypeItem ->
            toReadStatus(readTypeItem.readTypeValue)?.let { readingStatus ->
                readStatuses.add(readingStatus)
            }
        }
        val readingStatusFilters = readStatuses.toTypedArray()
        val downloadFilter = Shelf.DownloadFilter.fromValue(dlStatus.dlStatusValue) ?: Shelf.DownloadFilter.NONE
        val additionalFilterTypes = mutableListOf<AdditionalFilter.AdditionalFilterType>()
        extraTypes.forEach { extraTypeItem ->
            AdditionalFilter.AdditionalFilterType.fromValue(extraTypeItem.extraTypeValue)?.let { additionalFilterType ->
                additionalFilterTypes.add(additionalFilterType)
            }
        }
        val additionalFilter = AdditionalFilter(additionalFilterTypes)
        val filterCondition =
            FilterSetting(
                keywordFilters,
                categoryFilters,
                readingStatusFilters,
                downloadFilter,
                additionalFilter
            )
        // The caller's isLocked picks the lock status for the new shelf: true gives Lock, false
        // gives Unlock.
        val lockStatus = if (isLocked) LockStatus.Lock else LockStatus.Unlock

        // The add runs on IO and reports on the main thread. Success and error run the same steps:
        // release the guard, remove the progress fragment, then either show the view's dialog or
        // finish the activity, depending on isIgnoringNextShelfCreated.
        addShelfUseCase.addShelf(
            shelfName = shelfName,
            shelfType = Shelf.ShelfType.AUTO,
            lockStatus = lockStatus,
            filterSetting = filterCondition
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { _ ->
                    isCreating = false
                    finishCreateShelf()
                    val isDialogDisabled =
                        checkIfShowAutoShelfCreatedDialogUseCase.isIgnoringNextShelfCreated()
                    if (!isDialogDisabled) {
                        view.showErrorDialog()
                    } else {
                        view.finishActivity()
                    }
                },
                { error ->
                    LogUtils.logMessage(error.toString())
                    isCreating = false
                    finishCreateShelf()
                    val isDialogDisabled =
                        checkIfShowAutoShelfCreatedDialogUseCase.isIgnoringNextShelfCreated()
                    if (!isDialogDisabled) {
                        view.showErrorDialog()
                    } else {
                        view.finishActivity()
                    }
                }
            )
            .apply {
                disposables.add(this)
            }
    }

    /**
     * Maps the three known read values to ReadingStatus. Any other value returns null, which
     * addShelfWithAutoFilters skips.
     */
    private fun toReadStatus(readTypeValue: Int): ReadingStatus? {
        return when (readTypeValue) {
            ReadTypeItemViewModel.ReadStatus.UnRead.value -> {
                ReadingStatus.NOT_YET_READ
            }
            ReadTypeItemViewModel.ReadStatus.Reading.value -> {
                ReadingStatus.READING
            }
            ReadTypeItemViewModel.ReadStatus.Read.value -> {
                ReadingStatus.READ
            }
            else -> {
                null
            }
        }
    }

    /**
     * Does nothing if the host is not a CreateShelfActivity.
     */
    private fun showLoading() {
        val activity = view.activity
        if (activity is CreateShelfActivity) {
            activity.showProgressFragment()
        }
    }

    /**
     * Does nothing if the host is not a CreateShelfActivity. Every path that ends a request calls
     * it, so the indicator from showLoading is taken down.
     */
    private fun finishCreateShelf() {
        val activity = view.activity
        if (activity is CreateShelfActivity) {
            activity.removeProgressFragmentOnUi()
        }
    }

    /**
     * The N0029 dialog's checkbox listener only logs an analytics event. It does not change any
     * presenter state.
     */
    private fun showConfirmLockDialog() {
        val confirmLockDialog = DialogComponent.newInstance("N0029")
        confirmLockDialog.setOnCheckedChangeListener { _, _ ->
            analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventName.CREATE_NEW_SHELF_CONFIRM_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
        }
        view.showDialog(confirmLockDialog)
    }

    /**
     * The only place shelfName is written, which keeps the stored value and the displayed field in
     * step.
     */
    private fun updateShelfName(name: String) {
        shelfName = name
        view.setShelfName(name)
    }
}
