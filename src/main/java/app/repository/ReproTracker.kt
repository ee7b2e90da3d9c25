package app.repository

import android.app.Application
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl

/**
 * Repro に関する処理を行う Repository
 */
interface ReproTracker {
    /**
     * Repro SDK の初期化
     *
     * @param application アプリケーション関連の情報やグローバル状態にアクセスするためのインターフェース
     */
    fun initRepro(application: Application)

    /**
     * Repro User ID の設定
     *
     * @param coreToken Repro に設定する UserId
     */
    fun setReproUserIdWithCoreToken(coreToken: String?)

    /**
     * Repro の User ファイルにアプリの状態を表す文字列を記録する
     */
    fun sendApplicationLaunchPattern()

    /**
     * アプリの状態を表す文字列を生成して Repro の User ファイルに設定する
     *
     * @param pattern 各種パターン
     */
    fun setApplicationLaunchPattern(pattern: ReproRepositoryImpl.LAUNCH_PATTERN?)

    /**
     * Repro のユーザープロパティに int 値でキーを設定する
     *
     * @param key キー
     * @param value 値
     */
    fun setIntUserProfile(key: String?, value: Int)
}
