package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.binding.HeaderViewBinding
import app.ui.analytics.HeaderAnalytics
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollTracker
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl

/**
 *  ヘッダのコンポーネント。
 *
 *  左ボタン(戻る・閉じる)、タイトルとサブタイトル、右ボタン(編集など)と、ロック解除中に出る帯
 *  (unlock_view)の中のロックボタンを持つ。
 */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Receives the header's buttons: the left one, the right one and the lock button on the unlock
     * band.
     */
    interface Listener {
        fun onLockClick()
        fun onShelfSettingClick()
        fun onUnlockClick()
    }

    /**
     * Built on first use, as in HeaderSearchView, so no analytics object is created until the
     * first click.
     */
    private val analytics by lazy {
        HeaderAnalytics(
            RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            )
        )
    }

    private val binding: HeaderViewBinding

    private var onLeftClick: ((View) -> Unit)? = null
    private var onRightClick: (() -> Unit)? = null
    private var onLockClick: (() -> Unit)? = null

    /** False until setFirebaseEventEnable(true): taps send no analytics event. */
    private var firebaseEventEnabled = false

    private val defaultLeftImage = com.lanretix.android.lismobookstore.R.drawable.left_arrow_path_2045

    init {
        orientation = VERTICAL
        binding = HeaderViewBinding.inflate(LayoutInflater.from(context), this)
        binding.lockButton.setText(com.lanretix.android.lismobookstore.R.string.header_lock_button)
        // The title and the right button's text that the layout gives; a screen's code may set others.
        val a = context.theme.obtainStyledAttributes(attrs, com.lanretix.android.lismobookstore.R.styleable.HeaderView, 0, 0)
        try {
            binding.titleView.text = a.getString(com.lanretix.android.lismobookstore.R.styleable.HeaderView_headerTitle)
            binding.rightButton.text = a.getString(com.lanretix.android.lismobookstore.R.styleable.HeaderView_headerRightButtonText)
        } finally {
            a.recycle()
        }

        binding.leftButton.setOnClickListener { v ->
            if (firebaseEventEnabled) analytics.onBackClick()
            onLeftClick?.invoke(v)
        }
        binding.rightButton.setOnClickListener {
            if (firebaseEventEnabled) analytics.onEditClick()
            onRightClick?.invoke()
        }
        binding.lockButton.setOnClickListener {
            if (firebaseEventEnabled) analytics.onFinishClick()
            onLockClick?.invoke()
        }
    }

    /**
     * The right button goes to onShelfSettingClick and the lock button of the unlock band to
     * onUnlockClick; the left button keeps what setOnClickBackButtonListener gave it.
     */
    fun setOnClickListener(listener: Listener) {
        onRightClick = { listener.onShelfSettingClick() }
        onLockClick = { listener.onUnlockClick() }
    }

    /**
     * Sets the callbacks given; a null one keeps what its button had (the base screens set only
     * the lock button in onStart). A trailing lambda lands on onSettingClickListener, the lock
     * button of the unlock band.
     */
    fun setOnClickListener(
        onLeftClick: (() -> Unit)? = null,
        onRightClick: (() -> Unit)? = null,
        onSettingClickListener: (() -> Unit)? = null,
    ) {
        onLeftClick?.let { click -> this.onLeftClick = { _: View -> click() } }
        onRightClick?.let { this.onRightClick = it }
        onSettingClickListener?.let { this.onLockClick = it }
    }

    /** The same as setOnClickListener(onLeftClick, onRightClick), under the names of a filter screen. */
    @JvmName("setOnBackNextClickListener")
    fun setOnClickListener(onBackClicked: () -> Unit, onNextClicked: () -> Unit) {
        setOnClickListener(onLeftClick = onBackClicked, onRightClick = onNextClicked)
    }

    fun setOnClickBackButtonListener(listener: (View) -> Unit) {
        onLeftClick = listener
    }

    fun setTitle(title: String?) {
        binding.titleView.text = title
    }

    fun setTitle(resId: Int) {
        binding.titleView.setText(resId)
    }

    fun setSubTitle(subTitle: String?) {
        binding.subTitleView.text = subTitle
        binding.subTitleView.visibility = if (subTitle.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setSubTitle(resId: Int) {
        setSubTitle(resources.getString(resId))
    }

    fun setRightButtonText(resId: Int) {
        binding.rightButton.setText(resId)
    }

    fun setLeftButtonImageResource(resId: Int) {
        binding.leftButton.setImageResource(resId)
    }

    fun setLeftButtonEnable(enable: Boolean) {
        binding.leftButton.isEnabled = enable
    }

    fun setLeftButtonAlpha(alpha: Float) {
        binding.leftButton.alpha = alpha
    }

    fun setRightButtonEnable(enable: Boolean) {
        binding.rightButton.isEnabled = enable
        binding.rightButton.alpha = if (enable) 1f else 0.5f
    }

    fun setButtonsEnabled(enabled: Boolean) {
        setLeftButtonEnable(enabled)
        setRightButtonEnable(enabled)
    }

    /** Both buttons enabled and shown again, those that act (updateButtons); the left alpha is left as it is. */
    fun setDefaultButton() {
        updateButtons()
        binding.leftButton.isEnabled = true
        setRightButtonEnable(true)
    }

    /** Buttons back to their default look, left image included, and the unlock band hidden. */
    fun resetState() {
        setDefaultButton()
        binding.leftButton.alpha = 1f
        binding.leftButton.setImageResource(defaultLeftImage)
        binding.unlockView.visibility = GONE
    }

    /** Shows only the buttons that have a callback. */
    fun updateButtons() {
        binding.leftButton.visibility = if (onLeftClick != null) VISIBLE else INVISIBLE
        binding.rightButton.visibility = if (onRightClick != null) VISIBLE else INVISIBLE
    }

    fun setFirebaseEventEnable(enable: Boolean) {
        firebaseEventEnabled = enable
    }

    /** Shows the unlock band: the shelf lock is open and the screen is secure. */
    fun setSecure() {
        binding.unlockView.visibility = VISIBLE
    }

    /** Shows the unlock band again, after the lock state changed to unlocked. */
    fun refresh() {
        binding.unlockView.visibility = VISIBLE
    }

    /** Hides the unlock band. */
    fun hide() {
        binding.unlockView.visibility = GONE
    }

    /** Hides the unlock band and leaves the secure state. */
    fun clear() {
        binding.unlockView.visibility = GONE
    }

    /** Hides the unlock band and restores the default buttons. */
    fun reset() {
        binding.unlockView.visibility = GONE
        setDefaultButton()
    }
}
