package app.login

import android.content.Intent
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * アクティビティの結果をハンドリングするインターフェース
 */
interface ActivityResultHandler {

    /**
     * Intent を受け渡す
     *
     * @param intent Intent
     */
    fun deliverIntent(intent: Intent)

    /**
     * 結果を処理する
     *
     * @param dialogComponent ダイアログ表示用コンポーネント
     * @param resultCode 結果のコード
     * @param data 返却されたデータ
     */
    fun handleResult(dialogComponent: DialogComponent?, resultCode: Int, data: Intent?)
}
