/*
 * Runs the screen that names a new shelf or renames one, for an InputShelfNameActivity.
 * setupShelfName shows the current name and, for EDIT_SHELF, turns on edit mode. saveShelfName
 * then checks the entered name: an empty name or one with emoji gets a dialog, and a valid name is
 * handed back through finishWithShelfName.
 */
package input

import android.os.Build
import analytics.GraphemeSplitter
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.MonitorPerformanceUseCase
public class InputShelfNamePresenter(
    private val view: InputShelfNameActivity,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    public var shelfName: String = ""
    public var launchPattern: InputShelfNameActivity.LaunchPattern? = null

    /**
     * Each read calls logEvent, so every access logs a new-shelf event and returns what logEvent
     * gives back.
     */
    public val createShelfEvent: AnalyticsEvent.AnalyticsEventType
        get() {
            return analyticsEventUseCase.logEvent(AnalyticsEvent.AnalyticsEventType.CREATE_NEW_SHELF_FROM_FILTER_INPUT_TEXT)
        }

    /**
     * Only EDIT_SHELF has a screen id, so the value depends on setupShelfName having stored
     * launchPattern.
     */
    public fun getScreenId(): String? {
        return when (launchPattern) {
            InputShelfNameActivity.LaunchPattern.EDIT_SHELF -> "1030210040"
            else -> ""
        }
    }

    public fun goBack() {
        view.onBackPressedDispatcher.onBackPressed()
    }

    public fun saveShelfName(shelfName: String) {
        // An empty name only raises a dialog: nothing is saved and the field is not touched.
        if (shelfName.isEmpty()) {
            val dialog = DialogComponent.create(
                dialogId = "C0009",
                screenId = view.getScreenId(),
                className = TAG,
                methodName = "onClickHeaderSave",
                lineNumber = 61,
            )
            view.showDialog(dialog, null)
            return
        }

        val extractEmoji = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            GraphemeSplitter.extractEmojis(shelfName)
        } else {
            GraphemeSplitter.splitGraphemesMinLength2(shelfName)
        }

        // Unlike the keyword screen, the dialog lists every distinct emoji, with no cap of 20 and
        // no "…".
        if (extractEmoji.isNotEmpty()) {
            val unique = LinkedHashSet<String>()
            val uniqueList = extractEmoji.filter { unique.add(it) }
            // Replace each emoji with a placeholder, longest first
            var resultString = shelfName
            // Longest first, so a sequence containing a shorter emoji is replaced whole.
            uniqueList.sortedWith(ShelfNameLengthComparator()).forEach {
                resultString = resultString.replace(
                    it,
                    "〓"
                )
            }

            val dialog = DialogComponent.create(
                dialogId = "C0032",
                message = uniqueList.joinToString(""),
                screenId = view.getScreenId(),
                className = TAG,
                methodName = "onClickHeaderSave",
                lineNumber = 99,
            )
            view.showDialog(dialog, null)

            // The name is rewritten with placeholders and the screen stays open for another try.
            view.setShelfNameText(resultString)
        } else {
            // The argument, not the stored shelfName field, is handed back.
            view.finishWithShelfName(shelfName)
        }
    }

    public fun setupShelfName(
        shelfName: String,
        launchPattern: InputShelfNameActivity.LaunchPattern?
    ) {
        // For EDIT_SHELF, the trace covers everything from storing the name to turning on edit
        // mode.
        if (launchPattern == InputShelfNameActivity.LaunchPattern.EDIT_SHELF) {
            monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Screen.RENAME_SHELF)
        }
        this.shelfName = shelfName

        view.setShelfNameText(shelfName)
        view.setupViews()
        if (launchPattern == InputShelfNameActivity.LaunchPattern.EDIT_SHELF) {
            view.setupEditMode()
        }

        this.launchPattern = launchPattern
        if (launchPattern == InputShelfNameActivity.LaunchPattern.EDIT_SHELF) {
            monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Screen.RENAME_SHELF)
        }
    }

    /**
     * Descending length; equal lengths keep their order because sortedWith is stable.
     */
    private class ShelfNameLengthComparator : Comparator<String> {
        override fun compare(s1: String, s2: String): Int {
            return s2.length.compareTo(s1.length)
        }
    }

    companion object {
        private const val TAG = "InputShelfNamePresenter"
    }
}
