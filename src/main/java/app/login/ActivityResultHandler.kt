package app.login

import android.content.Intent
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * アクティビティの結果をハンドリングするインターフェース
 *
 * The screens that start a login (SignInPresenter) implement it: the presenter hands them the
 * reload intent of a finished login, or a message dialog to show with the intent to start once
 * the dialog is answered.
 */
interface ActivityResultHandler {

    /**
     * Intent を受け渡す
     *
     * @param intent Intent
     */
    fun deliverIntent(intent: Intent?)

    /**
     * 結果を処理する
     *
     * @param messageDialogFragment ダイアログ表示用コンポーネント
     * @param requestCode 結果のコード
     * @param intent 返却されたデータ
     */
    fun onMessageDialogResult(messageDialogFragment: DialogComponent, requestCode: Int, intent: Intent?)
}
