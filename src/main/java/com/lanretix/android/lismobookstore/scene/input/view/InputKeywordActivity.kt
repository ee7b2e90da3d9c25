/*
 * Lets the user type keywords and shows matching shelf titles as suggestions, then returns the
 * words as a result. onCreate only reads the intent and calls the presenter's initialize; the
 * presenter drives the rest, calling setupViews, setHeaderTitle and setInputText and pushing
 * suggestions into showSuggestKeywords. Every edit of the field reaches the presenter through the
 * text watcher, and the OK button leads to setResultKeywords.
 */
package com.lanretix.android.lismobookstore.scene.input.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.InputKeywordBinding
import app.usecase.MonitorPerformanceUseCase
import app.usecase.TitleSearchUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BaseActivity
import input.InputKeywordPresenter
import input.KeywordAdapter

/**
 * キーワードの入力画面。The words, split at spaces, go back to the caller under "keyword" with
 * RESULT_OK; titles on the shelf that match the word being typed are suggested below the field.
 */
class InputKeywordActivity : BaseActivity() {

    /** Who opened the screen: a shelf's filter or the new-shelf form. */
    enum class LaunchPattern { SHELF, NEW_SHELF }

    private lateinit var binding: InputKeywordBinding

    /**
     * Lazily built; its first use is the initialize call in onCreate.
     */
    private val presenter by lazy {
        InputKeywordPresenter(
            this,
            TitleSearchUseCase(TitleRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
        )
    }

    private val adapter by lazy { KeywordAdapter(presenter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InputKeywordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives an empty list.
        val keywords = intent.getStringArrayListExtra(EXTRA_KEYWORDS) ?: arrayListOf()
        @Suppress("DEPRECATION")
        val launchPattern = intent.getSerializableExtra(EXTRA_LAUNCH_PATTERN) as? LaunchPattern
        // The presenter gets its own mutable copy, so changes to it leave the intent's list alone.
        presenter.initialize(keywords.toMutableList(), launchPattern)
    }

    /** Wires the header, the field and the suggestion list; the presenter calls it once. */
    fun setupViews() {
        // The title is set through setHeaderTitle rather than here.
        binding.headerView.setRightButtonText(R.string.dialog_button_ok)
        binding.headerView.setOnClickListener(
            onLeftClick = { presenter.goBack() },
            onRightClick = { presenter.onOkClicked() },
        )
        binding.suggestRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.suggestRecyclerView.adapter = adapter
        // afterTextChanged hands the whole current text to the presenter after every edit, an
        // empty string for null.
        binding.keyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                presenter.onTextChanged(s?.toString() ?: "")
            }
        })
    }

    fun setHeaderTitle(title: String) {
        binding.headerView.setTitle(title)
    }

    /**
     * An empty string when the field has no text.
     */
    fun getInputText(): String = binding.keyword.text?.toString() ?: ""

    fun setInputText(text: String) {
        // Once setupViews has added the watcher, this also sends the new text to
        // presenter.onTextChanged.
        binding.keyword.setText(text)
        // Puts the cursor at the end of the new text.
        binding.keyword.setSelection(text.length)
    }

    fun showSuggestKeywords(keywords: List<String>) {
        adapter.setKeywords(keywords)
    }

    fun setResultKeywords(keywords: ArrayList<String>) {
        // Sets the result only; finishing is left to whoever calls this.
        setResult(RESULT_OK, Intent().putStringArrayListExtra(RESULT_KEYWORD, keywords))
    }

    fun showDialog(dialog: DialogFragment, tag: String?) {
        // Shown through this activity's supportFragmentManager under the given tag.
        dialog.show(supportFragmentManager, tag)
    }

    fun getScreenId(): String? = presenter.getScreenId()

    /**
     * A null screen id from the presenter becomes an empty tag.
     */
    override fun getReferenceTag(): String = presenter.getScreenId() ?: ""

    override fun getPageTag(): String = "InputKeywordActivity"

    companion object {
        private const val EXTRA_KEYWORDS = "extra_keywords"
        private const val EXTRA_LAUNCH_PATTERN = "extra_launch_pattern"
        private const val RESULT_KEYWORD = "keyword"

        fun newIntent(context: Context, keywordList: ArrayList<String>, launchPattern: LaunchPattern): Intent =
            Intent(context, InputKeywordActivity::class.java)
                .putStringArrayListExtra(EXTRA_KEYWORDS, keywordList)
                .putExtra(EXTRA_LAUNCH_PATTERN, launchPattern)
    }
}
