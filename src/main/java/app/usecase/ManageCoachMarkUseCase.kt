package app.usecase

import androidx.annotation.StringRes
import app.model.LockStatus
import app.preference.PrefStringSetKey
import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R

/**
 * コーチマーク (操作説明) の表示管理
 *
 * Two kinds of tutorial are managed here, both as [CoachMarkId] constants:
 * - the coach marks laid over a screen (SHELF_1, RECOMMEND_2, SEARCH_1 ...), each shown once;
 * - the tutorial dialogs (ADD_HEART, CONFIRM_DOWNLOAD, CONFIRM_LOCK ...), shown until the user
 *   ticks "never show again".
 * A coach mark that was shown and a dialog that was turned off are "done" and stay done; they are
 * kept as a set of constant names in the preferences (PREF_NAME_COACH_MARK_DONE), so the set
 * survives restarts.
 *
 * A tutorial dialog is known by its value or by the hash of one of its message codes, which the
 * dialogs hand back as their id. A constant's value is also what a screen saves to restore a
 * coach mark after recreation (fromValue reads it back). The screens name the constants by
 * several nested names (CoachMarkType, CoachMark, ConfirmType, CoachMarkView, Target); they are
 * one enum, and the other names are interfaces of it whose companions hold the constants used
 * under that name. Likewise the operations have the several names the screens call them by.
 *
 * A coach mark is drawn differently while the shelf is locked, so the screens also ask here
 * whether it is unlocked.
 */
class ManageCoachMarkUseCase(
    private val preferenceRepository: PreferenceStore,
    private val loginRepository: LoginStateStore,
    private val lockStatusRepository: LockStatusStore
) {

    /** A coach mark or tutorial dialog. */
    interface CoachMarkKey {
        val name: String
        val value: Int
    }

    enum class CoachMarkId(
        override val value: Int,
        @StringRes private val titleId: Int = 0,
        @StringRes private val messageId: Int = 0,
        @StringRes private val buttonTextId: Int = 0,
        /** The message codes of the dialogs showing this tutorial; the screens get their hash as dialog id. */
        val messageCodes: List<String> = emptyList()
    ) : CoachMarkKey, CoachMarkType, CoachMark, ConfirmType, CoachMarkView, Target {
        SHELF_1(1, R.string.coach_mark_shelf_1_title, R.string.coach_mark_shelf_1_message, R.string.dialog_button_ok),
        SHELF_2(2, R.string.coach_mark_create_shelf_title, R.string.coach_mark_shelf_2_message, R.string.dialog_button_ok),
        SHELF_3(3, R.string.coach_mark_shelf_3_title, R.string.coach_mark_shelf_3_message, R.string.dialog_button_ok),
        SHELF_YET_LOGIN(4, R.string.coach_mark_login_title, R.string.coach_mark_shelf_yet_login_message, R.string.dialog_button_ok),
        ALL_SHELF_1(5, R.string.coach_mark_all_shelf_1_title, R.string.coach_mark_all_shelf_1_message, R.string.dialog_button_ok),
        ALL_SHELF_2(6, R.string.coach_mark_sort_title, R.string.coach_mark_all_shelf_2_message, R.string.dialog_button_ok),
        ALL_SHELF_3(7, R.string.coach_mark_all_shelf_3_title, R.string.coach_mark_all_shelf_3_message, R.string.dialog_button_ok),
        AUTO_SHELF_1(8, R.string.coach_mark_auto_shelf_1_title, R.string.coach_mark_auto_shelf_1_message, R.string.dialog_button_ok),
        AUTO_SHELF_2(9, R.string.coach_mark_auto_shelf_2_title, R.string.coach_mark_auto_shelf_2_message, R.string.dialog_button_ok),
        STAR_SHELF(10, R.string.coach_mark_star_shelf_title, R.string.coach_mark_star_shelf_message, R.string.dialog_button_ok),
        CREATE_SHELF(11, R.string.coach_mark_create_shelf_title, R.string.coach_mark_create_shelf_message, R.string.dialog_button_ok),
        EDIT_SHELF_1(12, R.string.coach_mark_edit_shelf_1_title, R.string.coach_mark_edit_shelf_1_message, R.string.dialog_button_ok),
        EDIT_SHELF_2(13, R.string.coach_mark_edit_shelf_2_title, R.string.coach_mark_edit_shelf_2_message, R.string.dialog_button_ok),
        INFO_1(14, R.string.coach_mark_info_1_title, R.string.coach_mark_info_1_message, R.string.dialog_button_ok),
        INPUT_SEARCH(15, R.string.coach_mark_input_search_title, R.string.coach_mark_input_search_message, R.string.dialog_button_ok),
        RECOMMEND_1(16, R.string.coach_mark_recommend_1_title, R.string.coach_mark_recommend_1_message, R.string.dialog_button_ok),
        RECOMMEND_2(17, R.string.coach_mark_recommend_2_title, R.string.coach_mark_recommend_2_message, R.string.dialog_button_ok),
        RECOMMEND_YET_LOGIN(18, R.string.coach_mark_login_title, R.string.coach_mark_recommend_yet_login_message, R.string.dialog_button_ok),
        SETTING(19, R.string.coach_mark_setting_title, R.string.coach_mark_setting_message, R.string.dialog_button_ok),
        SEARCH_1(20, R.string.coach_mark_search_1_title, R.string.coach_mark_search_1_message, R.string.dialog_button_ok),
        SEARCH_2(21, R.string.coach_mark_sort_title, R.string.coach_mark_search_2_message, R.string.dialog_button_ok),
        SEARCH_YET_LOGIN(22, R.string.coach_mark_login_title, R.string.coach_mark_search_yet_login_message, R.string.dialog_button_ok),
        ADD_HEART(101, messageCodes = listOf("N0041", "N0042")),
        ADD_STAR(102, messageCodes = listOf("N0032", "N0033", "N0034", "N0035")),
        ADD_FOLLOW(103),
        CONFIRM_DOWNLOAD(104, messageCodes = listOf("N0008")),
        CONFIRM_LOCK(105, messageCodes = listOf("N0029")),
        DONE_LOCK(106, messageCodes = listOf("N0011"));

        /** A coach mark's texts, from strings.xml; empty for a tutorial dialog (its message data holds its texts). */
        val title: String get() = text(titleId)
        val message: String get() = text(messageId)
        val buttonText: String get() = text(buttonTextId)

        private fun text(@StringRes id: Int): String =
            if (id == 0) "" else GarranoApplication.getGlobalContext()?.getString(id).orEmpty()

        fun isDialog(dialogId: Int?): Boolean = dialogId == value || messageCodes.any { it.hashCode() == dialogId }

        companion object {
            /** The constant saved under value, or null for null or an unknown value. */
            fun fromValue(value: Int?): CoachMarkId? = entries.firstOrNull { it.value == value }
        }
    }

    interface CoachMarkType : CoachMarkKey {
        companion object {
            val ADD_FOLLOW: CoachMarkId = CoachMarkId.ADD_FOLLOW
            val ADD_HEART: CoachMarkId = CoachMarkId.ADD_HEART
            val ADD_STAR: CoachMarkId = CoachMarkId.ADD_STAR
            val CONFIRM_DOWNLOAD: CoachMarkId = CoachMarkId.CONFIRM_DOWNLOAD
            val CONFIRM_LOCK: CoachMarkId = CoachMarkId.CONFIRM_LOCK
            val DONE_LOCK: CoachMarkId = CoachMarkId.DONE_LOCK
        }
    }

    interface CoachMark : CoachMarkKey {
        companion object {
            val ADD_HEART: CoachMarkId = CoachMarkId.ADD_HEART
            val CONFIRM_LOCK: CoachMarkId = CoachMarkId.CONFIRM_LOCK
            val DONE_LOCK: CoachMarkId = CoachMarkId.DONE_LOCK
        }
    }

    interface ConfirmType : CoachMarkKey {
        companion object {
            val CONFIRM_DOWNLOAD: CoachMarkId = CoachMarkId.CONFIRM_DOWNLOAD
        }
    }

    interface CoachMarkView : CoachMarkKey {
        companion object {
            val ALL_SHELF_1: CoachMarkId = CoachMarkId.ALL_SHELF_1
            val ALL_SHELF_2: CoachMarkId = CoachMarkId.ALL_SHELF_2
            val ALL_SHELF_3: CoachMarkId = CoachMarkId.ALL_SHELF_3
            val AUTO_SHELF_1: CoachMarkId = CoachMarkId.AUTO_SHELF_1
            val AUTO_SHELF_2: CoachMarkId = CoachMarkId.AUTO_SHELF_2
            val STAR_SHELF: CoachMarkId = CoachMarkId.STAR_SHELF
        }
    }

    interface Target : CoachMarkKey {
        companion object {
            val SEARCH_1: CoachMarkId = CoachMarkId.SEARCH_1
            val SEARCH_2: CoachMarkId = CoachMarkId.SEARCH_2
            val SEARCH_YET_LOGIN: CoachMarkId = CoachMarkId.SEARCH_YET_LOGIN
        }
    }

    private fun doneSet(): MutableSet<String> =
        preferenceRepository.getPrefStringSet(PrefStringSetKey.PREF_NAME_COACH_MARK_DONE)?.toMutableSet() ?: mutableSetOf()

    /** 表示すべきか: not yet shown (a coach mark) or not turned off (a dialog). */
    fun shouldShow(coachMark: CoachMarkKey?): Boolean = coachMark != null && coachMark.name !in doneSet()

    /** 表示済み (コーチマーク) / 今後表示しない (ダイアログ) として記録する */
    fun markShown(coachMark: CoachMarkKey?) {
        coachMark ?: return
        val done = doneSet()
        if (done.add(coachMark.name)) {
            preferenceRepository.setPrefStringSet(PrefStringSetKey.PREF_NAME_COACH_MARK_DONE, done)
        }
    }

    fun isCoachMarkDone(coachMark: CoachMarkKey?): Boolean = !shouldShow(coachMark)

    fun shouldShowCoachMark(coachMark: CoachMarkKey?): Boolean = shouldShow(coachMark)
    fun shouldShowView(coachMark: CoachMarkKey?): Boolean = shouldShow(coachMark)
    fun canShow(coachMark: CoachMarkKey?): Boolean = shouldShow(coachMark)
    fun isNeeded(coachMark: CoachMarkKey?): Boolean = shouldShow(coachMark)
    fun needsCoachMark(coachMark: CoachMarkKey?): Boolean = shouldShow(coachMark)
    fun isConfirmEnabled(coachMark: CoachMarkKey?): Boolean = shouldShow(coachMark)

    fun markCoachMarkShown(coachMark: CoachMarkKey?) = markShown(coachMark)
    fun done(coachMark: CoachMarkKey?) = markShown(coachMark)
    fun setCoachMarkDone(coachMark: CoachMarkKey?) = markShown(coachMark)
    fun disable(coachMark: CoachMarkKey?) = markShown(coachMark)
    fun disableCoachMark(coachMark: CoachMarkKey?) = markShown(coachMark)
    fun disableConfirm(coachMark: CoachMarkKey?) = markShown(coachMark)
    fun setPending(coachMark: CoachMarkKey?) = markShown(coachMark)

    /** Whether the first coach mark of the shelf is still to be shown. */
    fun isNeeded(): Boolean = shouldShow(CoachMarkId.SHELF_1)

    fun isCoachMarkPending(): Boolean = isNeeded()

    /** Records every coach mark laid over a screen as shown; the dialogs are left as they are. */
    fun skipAll() {
        val done = doneSet()
        CoachMarkId.entries.filter { it.value < DIALOG_VALUE_START }.forEach { done.add(it.name) }
        preferenceRepository.setPrefStringSet(PrefStringSetKey.PREF_NAME_COACH_MARK_DONE, done)
    }

    /** Whether dialogId (or a request code) is the dialog of coachMark. */
    fun isTarget(dialogId: Int?, coachMark: CoachMarkKey): Boolean =
        (coachMark as? CoachMarkId)?.isDialog(dialogId) ?: (dialogId == coachMark.value)

    fun isTargetDialog(dialogId: Int?, coachMark: CoachMarkKey): Boolean = isTarget(dialogId, coachMark)
    fun isDialogOf(dialogId: Int?, coachMark: CoachMarkKey): Boolean = isTarget(dialogId, coachMark)
    fun isConfirmDialogRequest(requestCode: Int?, coachMark: CoachMarkKey): Boolean = isTarget(requestCode, coachMark)
    fun isCoachMarkDialog(requestCode: Int?, coachMark: CoachMarkKey): Boolean = isTarget(requestCode, coachMark)
    fun isResult(requestCode: Int?, coachMark: CoachMarkKey): Boolean = isTarget(requestCode, coachMark)

    /** Whether contentId is the dialog id of one of the tutorial dialogs. */
    fun isCoachMarkContent(contentId: Int?): Boolean =
        CoachMarkId.entries.any { it.value >= DIALOG_VALUE_START && it.isDialog(contentId) }

    /** Turns off the tutorial dialog whose dialog id is contentId. */
    fun setHidden(contentId: Int?) {
        markShown(CoachMarkId.entries.firstOrNull { it.value >= DIALOG_VALUE_START && it.isDialog(contentId) })
    }

    fun isLoggedIn(): Boolean = loginRepository.isLoggedIn()

    /** Whether the shelf is unlocked; a coach mark over a locked shelf is drawn without the private parts. */
    fun isUnlocked(): Boolean = lockStatusRepository.getLockStatus() == LockStatus.Unlock

    val isCoachMarkEnabled: Boolean
        get() = isUnlocked()

    fun shouldAnimate(): Boolean = isUnlocked()
    fun displayMode(): Boolean = isUnlocked()
    fun getDisplaySetting(): Boolean = isUnlocked()
    fun coachMarkOption(): Boolean = isUnlocked()

    companion object {
        /** The values from here on are the tutorial dialogs; the ones below, the screen coach marks. */
        private const val DIALOG_VALUE_START = 101
    }
}
