package app.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import app.model.SearchCriteria
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType

/**
 * 提供給 Presenter 透過 View 存取宿主功能的介面
 */
interface ScreenHost {
    /**
     * Context 初始化後取得Context
     */
    fun getContext(): Context?

    /**
     * 取得此Host代表的Screen ID
     */
    fun getEventScreenId(): String

    /**
     * 畫面是否要顯示 Title
     */
    fun setTitleVisible(visible: Boolean, @StringRes titleId: Int)

    /**
     * 畫面是否要顯示 Progress 提示
     */
    fun setProgressVisible(visible: Boolean)

    /**
     * 隱藏 Progress 提示
     */
    fun hideProgress()

    /**
     * 顯示 Hint 提示
     */
    fun showText(text: String)

    /**
     * 顯示 Error 提示
     */
    fun showErrorText(@StringRes messageId: Int, duration: Int)

    /**
     * 顯示 Error Dialog
     */
    fun showErrorDialog(
        throwable: Throwable?,
        title: Int = R.string.dialog_title_error,
        message: Int = R.string.bookapp_error_network_error,
        positiveButton: Int = R.string.dialog_button_close
    )

    /**
     * 顯示 Dialog
     */
    fun showDialogWithTitle(
        @StringRes title: Int,
        message: Int,
        positiveButton: Int
    )

    /**
     * 顯示 Menu
     */
    fun showMenu(menuType: GlobalMenuType)

    /**
     * 結束 Screen
     */
    fun finishScreen()

    /**
     * 啟動另一個 Screen，並且當此 Screen 關閉後，返回特定的 Screen
     */
    fun startScreenWithBack(nextScreen: Intent, backScreen: Intent)

    /**
     * 透過 Host 打開另一個 Screen
     */
    fun startScreenForResult(intent: Intent, requestCode: Int)

    /**
     * 發送 Broadcast Message
     */
    fun sendBroadcast(intent: Intent)

    /**
     * 顯示當前包含的 Component
     */
    fun addComponent(dialog: DialogComponent)

    /**
     * 取得目前 Context 的 Activity
     */
    fun getHostActivity(): Activity

    fun showMessage(searchCriteria: SearchCriteria)
}
