/*
 * Builds a search header with back, notification, delete and lock buttons, an unlock view, and a
 * search field shown either as an editable input or as read-only text. Every click listener goes
 * through one wrapper. The wrapper reports the tap to a lazily built analytics presenter, chosen
 * by which view was tapped, and then runs the caller's callback. The show and hide methods swap
 * the side buttons with spacer views and move the search text between its two views.
 */
package com.lanretix.android.lismobookstore.scene.component

import app.ui.analytics.SearchHeaderAnalytics
import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import app.binding.HeaderSearchBinding
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollTracker
/**
 *  ヘッダのコンポーネント。
 */
class HeaderSearchView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * The presenter is created on first use, which is the first tracked click or a
     * setFirebaseEventEnable call.
     */
    private val presenter by lazy {
        SearchHeaderAnalytics(
            RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            )
        )
    }

    private val binding: HeaderSearchBinding = HeaderSearchBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Replaces any click listener already on the view. The back, notification, lock and edit-text
     * views each report their own analytics event. The delete button and the read-only text report
     * none. If both are given, listener runs before onClick.
     */
    private fun attachClickListener(
        view: View,
        onClick: ((View) -> Unit)? = null,
        listener: OnClickListener? = null,
    ) {
        view.setOnClickListener { v ->
            when (v.id) {
                binding.backButton.id -> {
                    presenter.onBackClick()
                }
                binding.notificationButton.id -> {
                    presenter.onInfoClick()
                }
                binding.lockButton.id -> {
                    presenter.onFinishClick()
                }
                binding.searchEditText.id -> {
                    presenter.onSearchInStoreClick()
                }
            }

            listener?.onClick(v)
            onClick?.invoke(v)
        }
    }

    fun clearEditableSearchText() {
        binding.searchEditText.setText("", TextView.BufferType.NORMAL)
    }

    fun clearSearchTextView() {
        binding.searchTextView.text = ""
    }

    /**
     * The left spacer is shown while the back button is gone and hidden while it shows, as in
     * showBackButton.
     */
    fun hideBackButton() {
        binding.backButton.visibility = GONE
        binding.leftSpace.visibility = VISIBLE
    }

    fun hideHeaderBorder() {
        binding.headerBorder.visibility = INVISIBLE
    }

    fun getEditableSearchText(): String {
        return binding.searchEditText.text.toString()
    }

    fun hideDeleteButton() {
        binding.deleteButton.visibility = GONE
    }

    /**
     * The right spacer takes the bell's place, and showBellIcon or showBellWithNewIcon hide it
     * again.
     */
    fun hideNotificationButton() {
        binding.notificationButton.visibility = GONE
        binding.rightSpace.visibility = VISIBLE
    }

    fun hideUnlockView() {
        binding.unlockView.visibility = GONE
    }

    fun clearSearchFocus() {
        binding.searchEditText.clearFocus()
    }

    fun moveCursorToEnd() {
        binding.searchEditText.setSelection(binding.searchEditText.text.length)
    }

    fun showBackButton() {
        binding.backButton.visibility = VISIBLE
        binding.leftSpace.visibility = GONE
    }

    fun showHeaderBorder() {
        binding.headerBorder.visibility = VISIBLE
    }

    fun showDeleteButton() {
        binding.deleteButton.visibility = VISIBLE
    }

    /**
     * Switches to the editable field. Read-only text replaces the edit text only when it is
     * non-empty; otherwise the edit text keeps what it had. The delete button then follows whether
     * the field has text, and the read-only view is emptied.
     */
    fun showSearchInput() {
        binding.searchEditText.visibility = VISIBLE
        binding.searchTextView.visibility = GONE

        if (binding.searchTextView.text.isNotEmpty()) {
            binding.searchEditText.setText(binding.searchTextView.text, TextView.BufferType.NORMAL)
        }

        if (binding.searchEditText.text.isNotEmpty()) {
            showDeleteButton()
        } else {
            hideDeleteButton()
        }

        clearSearchTextView()
    }

    fun setEditableSearchText(text: String) {
        binding.searchEditText.setText(text, TextView.BufferType.NORMAL)
    }

    fun setFirebaseEventEnable(enable: Boolean) {
        presenter.setEnabled(enable)
    }

    fun setFocusEditableSearchText() {
        binding.searchEditText.requestFocus()
    }

    /**
     * Overloads View.setOnClickListener with one optional callback per control. Only non-null
     * callbacks are attached, so null leaves that control's current listener in place. A non-null
     * onSearchInputClick replaces the listener set in init.
     */
    fun setOnClickListener(
        onBackClick: ((View) -> Unit)? = null,
        onNotificationClick: ((View) -> Unit)? = null,
        onDeleteClick: ((View) -> Unit)? = null,
        onLockClick: ((View) -> Unit)? = null,
        onSearchInputClick: ((View) -> Unit)? = null,
        onSearchTextClick: ((View) -> Unit)? = null,
    ) {
        if (onBackClick != null) {
            attachClickListener(binding.backButton, onBackClick)
        }

        if (onNotificationClick != null) {
            attachClickListener(binding.notificationButton, onNotificationClick)
        }

        if (onDeleteClick != null) {
            attachClickListener(binding.deleteButton, onDeleteClick)
        }

        if (onLockClick != null) {
            attachClickListener(binding.lockButton, onLockClick)
        }

        if (onSearchInputClick != null) {
            attachClickListener(binding.searchEditText, onSearchInputClick)
        }

        if (onSearchTextClick != null) {
            attachClickListener(binding.searchTextView, onSearchTextClick)
        }
    }

    fun setOnEditorActionListenerForEditableSearchText(editorListener: TextView.OnEditorActionListener) {
        binding.searchEditText.setOnEditorActionListener(editorListener)
    }

    fun setOnFocusChangeListenerForEditableSearchText(focusListener: OnFocusChangeListener) {
        binding.searchEditText.onFocusChangeListener = focusListener
    }

    /**
     * This adds a watcher rather than replacing one, so each call stacks another watcher on the
     * field.
     */
    fun setTextWatcherForEditableSearchText(watcher: TextWatcher) {
        binding.searchEditText.addTextChangedListener(watcher)
    }

    fun showBellIcon() {
        binding.notificationButton.setImageResource(R.drawable.bell_2574)
        binding.notificationButton.visibility = VISIBLE
        binding.rightSpace.visibility = GONE
    }

    fun showBellWithNewIcon() {
        binding.notificationButton.setImageResource(R.drawable.bell_with_new_2574)
        binding.notificationButton.visibility = VISIBLE
        binding.rightSpace.visibility = GONE
    }

    /**
     * Reverses showSearchInput. Non-empty edit text is copied to the read-only view, and then the
     * field is cleared and loses focus. When the field is empty, the read-only view keeps its
     * earlier text.
     */
    fun showSearchTextView() {
        binding.searchEditText.visibility = GONE
        binding.searchTextView.visibility = VISIBLE

        if (binding.searchEditText.text.isNotEmpty()) {
            binding.searchTextView.text = binding.searchEditText.text
        }

        hideDeleteButton()
        clearEditableSearchText()
        clearSearchFocus()
    }

    fun showUnlockView() {
        binding.unlockView.visibility = VISIBLE
    }

    /**
     * Changes only the image; it does not make the button visible or hide the spacer.
     */
    fun setNotificationIcon(hasNewItem: Boolean)= if (hasNewItem) {
            binding.notificationButton.setImageResource(R.drawable.bell_with_new_2574)
        } else {
            binding.notificationButton.setImageResource(R.drawable.bell_2574)
        }

    init {
        orientation = VERTICAL
        // Gives the edit text a listener from the start, so taps on it are reported even when no
        // callback is set.
        attachClickListener(binding.searchEditText, listener = { noOpClick(it) })
    }

    companion object {
        private fun noOpClick(view: View) {}
    }
}
