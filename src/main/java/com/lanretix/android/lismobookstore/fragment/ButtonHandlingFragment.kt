package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.dialog.DialogAction
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * グローバルメニュー「ホーム」の画面の土台。
 *
 * It holds the store's home content as child fragments and passes message dialog clicks on to
 * the children that listen for them. It shows no login layout of its own, so the login state
 * questions answer false.
 */
class ButtonHandlingFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            // A fixed id: the child fragment manager puts the recommend page back into this
            // container when the view is made again (back from a screen shown over the home).
            id = R.id.container
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    /** The store's home content, the recommend page, is this fragment's child. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(view.id) == null) {
            childFragmentManager.beginTransaction().add(view.id, RecommendFragment.newInstance()).commit()
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        messageId: Int,
        action: DialogAction?,
        extras: Bundle?,
    ) {
        childFragmentManager.fragments
            .filterIsInstance<DialogComponent.ButtonActionListener>()
            .forEach { it.onDialogButtonClick(button, isChecked, messageId, action, extras) }
    }

    /** Whether a re-login layout is shown; null while the view does not exist. */
    fun isReLoginLayout(): Boolean? = if (view == null) null else false

    fun isLoginLayoutShown(): Boolean = false

    fun isLoginProcessing(): Boolean = false

    override fun getPageName(): String = "ButtonHandlingFragment"

    override fun getDefaultScreenId(): String = AnalyticsRepositoryImpl.SCREEN_ID_HOME

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun isTabBarVisible(): Boolean = true
}
