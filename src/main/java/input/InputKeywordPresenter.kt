/*
 * Runs the keyword entry screen for an InputKeywordActivity and keeps its text, its suggestion
 * list and the search in step with each other. initialize fills the field from keywords given by
 * the caller and sets up the views. Each onTextChanged finds the word being typed, records its
 * position and asks TitleSearchUseCase for suggestions, which the view shows. A tapped suggestion
 * comes back through replaceSelectedKeyword, which writes it over that position, so it depends on
 * state left by the last text change. onOkClicked either rejects emoji with a dialog or returns
 * the split keywords and closes the screen.
 */
package input

import android.os.Build
import analytics.GraphemeSplitter
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.input.view.InputKeywordActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.usecase.MonitorPerformanceUseCase
import app.usecase.TitleSearchUseCase
import app.util.LogUtils

public class InputKeywordPresenter(
    private val view: InputKeywordActivity,
    private val displayInputKeywordUseCase: TitleSearchUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
) {
    /**
     * onTextChanged disposes every entry before adding its new search, so at most one search is
     * live at a time.
     */
    private val subscriptions: MutableList<Disposable> = mutableListOf()
    /**
     * Words of the last input seen; onTextChanged compares new input against it, and
     * replaceSelectedKeyword writes into it.
     */
    private var selectedKeywordList: MutableList<String> = mutableListOf()
    private val suggestKeywordList = mutableListOf<String>()
    /**
     * Slot in selectedKeywordList of the word that onTextChanged last found new;
     * replaceSelectedKeyword overwrites this slot.
     */
    private var selectedIndex = 0

    var launchPattern: InputKeywordActivity.LaunchPattern? = null

    public fun getScreenId(): String? {
        return "1030210056"
    }

    /**
     * Only SHELF maps to a trace screen, so any other pattern, null included, skips the trace
     * calls in initialize.
     */
    private fun Screen(launchPattern: InputKeywordActivity.LaunchPattern?): MonitorPerformanceUseCase.Screen? {
        return when (launchPattern) {
            InputKeywordActivity.LaunchPattern.SHELF -> MonitorPerformanceUseCase.Screen.TITLE_FILTER_KEYWORD
            else -> null
        }
    }

    public fun goBack() {
        view.onBackPressedDispatcher.onBackPressed()
    }

    public fun onOkClicked() {
        val inputString = view.getInputText()

        val extractEmoji = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            GraphemeSplitter.extractEmojis(inputString)
        } else {
            GraphemeSplitter.splitGraphemesMinLength2(inputString)
        }

        // Emoji found: the screen stays open and the text is only rewritten, so the user can edit
        // it and press OK again.
        if (extractEmoji.isNotEmpty()) {
            val unique = LinkedHashSet<String>()
            val uniqueList = extractEmoji.filter { unique.add(it) }

            // Replace each emoji with a placeholder, longest first
            var resultString = inputString
            // Longest first, so a longer sequence that contains a shorter emoji is replaced whole
            // before the shorter one can break it apart.
            uniqueList.sortedWith(KeywordLengthComparator()).forEach {
                resultString = resultString.replace(it, "〓")
            }

            // The dialog lists at most 20 distinct emoji; with 25, the first 20 are joined and "…"
            // is appended.
            val contentText = if (uniqueList.size <= 20) {
                uniqueList.joinToString("")
            } else {
                uniqueList.take(20).joinToString("") + "…"
            }

            val dialog = DialogComponent.create(
                dialogId = "C0032",
                message = contentText,
                screenId = view.getScreenId(),
                className = TAG,
                methodName = "onClickOk",
                lineNumber = 79,
            )

            view.showDialog(dialog, null)
            view.setInputText(resultString)
        } else {
            // Splits on an ASCII or ideographic space and drops blanks, so "a  b" gives ["a", "",
            // "b"] and then ["a", "b"].
            val selectedKeywordList = inputString.split("[ 　]".toRegex()).filter { !it.isBlank() }
            view.setResultKeywords(ArrayList(selectedKeywordList))
            view.onBackPressedDispatcher.onBackPressed()
        }
    }

    public fun onTextChanged(inputString: String) {
        val keywordList = inputString.split("[ 　]".toRegex())
        var leftWord: String? = null

        // Keeps the last word that was not in the previous list. From ["cat", "do"] to "cat dog",
        // "dog" is new, giving index 1 and a search for "dog".
        for ((index, keyword) in keywordList.withIndex()) {
            if (!selectedKeywordList.contains(keyword)) {
                selectedIndex = index
                leftWord = keyword
            }
        }
        selectedKeywordList = keywordList.toMutableList()

        // Null means no word is new, as when a word is deleted. Empty means the new word is the
        // empty entry after a trailing space, so suggestions are cleared with no search.
        if (leftWord == null) {
            return
        } else if (leftWord.isNullOrEmpty()) {
            suggestKeywordList.clear()
            view.showSuggestKeywords(suggestKeywordList)
            return
        }

        // Each edit starts a new search in place of the earlier ones, and its result replaces the
        // suggestion list. On error the failure is only logged and the suggestions are kept.
        subscriptions.forEach { it.dispose() }
        subscriptions.clear()
        val suggestDisposable = displayInputKeywordUseCase.searchTitles(leftWord)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                suggestKeywordList.clear()
                // Results are copied into the presenter's own list, and that list is what the view
                // receives.
                suggestKeywordList.addAll(result)
                view.showSuggestKeywords(suggestKeywordList)
            }, { LogUtils.printError(Throwable("$TAG#onTextChanged $it")) })
        subscriptions.add(suggestDisposable)
    }

    public fun replaceSelectedKeyword(keyword: String) {
        if (!selectedKeywordList.contains(keyword)) {
            try {
                // With ["cat", "do"], index 1 and keyword "dog", the text becomes "cat dog " with
                // a trailing space. A keyword already in the list is ignored.
                selectedKeywordList[selectedIndex] = keyword
                view.setInputText(selectedKeywordList.joinToString(" ") + " ")
                suggestKeywordList.clear()
                view.showSuggestKeywords(suggestKeywordList)
            } catch (e: Exception) {
                // The selected index may not fit the current keyword list
            }
        }
    }

    public fun initialize(
        selectedKeywordList: MutableList<String>,
        launchPattern: InputKeywordActivity.LaunchPattern?,
    ) {
        Screen(launchPattern)?.let {
            monitorPerformanceUseCase.startTrace(it)
        }

        if (selectedKeywordList.isNotEmpty()) {
            // The caller's list is stored as is, so a replaceSelectedKeyword call before any text
            // change writes into that list. An empty list leaves the field and the state
            // unchanged.
            this.selectedKeywordList = selectedKeywordList
            view.setInputText(selectedKeywordList.joinToString(" "))
        }
        val title = view.getString(R.string.garrano_input_include_keyword_title)
        view.setHeaderTitle(title)
        view.setupViews()

        // launchPattern is set only after the views are set up, so it stays null during
        // setupViews.
        this.launchPattern = launchPattern

        Screen(launchPattern)?.let {
            monitorPerformanceUseCase.stopTrace(it)
        }
    }

    /**
     * Orders strings by descending length; sortedWith is stable, so strings of equal length keep
     * their order.
     */
    private class KeywordLengthComparator : Comparator<String> {
        override fun compare(s1: String, s2: String): Int {
            return s2.length.compareTo(s1.length)
        }
    }

    companion object {
        private const val TAG = "InputKeywordPresenter"
    }
}
