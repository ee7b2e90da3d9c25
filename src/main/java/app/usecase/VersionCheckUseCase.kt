/*
 * Compares the stored app version name with the installed one, and the stored OS SDK level with
 * the current one. If no name is stored, it only saves the current name. If the names differ, it
 * sets the agreement and SDK 30 dialog flags and may start a duplicate file cleanup, then saves
 * the new name. The OS level is checked on every call. parseVersionCode turns names such as
 * "6.4.7" into integers for the threshold checks.
 */
package app.usecase

import android.os.Build
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import app.preference.PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30
import app.preference.PrefIntKey.PREF_KEY_OS_VERSION_CODE
import app.preference.PrefKeys.PREF_NAME_APP_VERSION_NAME
import app.preference.PreferenceKeys.PREF_KEY_IS_UPDATE_APP_SDK29_UNDER
import app.preference.PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS
import app.preference.PreferenceKeys.PREF_KEY_NEED_STORAGE_CHECK_SDK30_DIALOG
import app.preference.PreferenceKeys.PREF_NAME_FIRST_APP_START
import app.preference.PreferenceKeys.PREF_NAME_FIRST_START
import app.repository.AppInfoProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceRepository
import app.repository.StorageFileManager
import app.util.LogUtils

/**
 * Domain Layer: アプリケーションのバージョンチェック関連のビジネスロジック
 * バージョン情報の取得と更新に特化した処理として実装
 */
class VersionCheckUseCase(
    private val preferenceRepository: PreferenceRepository,
    private val versionRepository: AppInfoProvider,
    private val fileRepository: StorageFileManager
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * アプリケーションのバージョンをチェック
     * バージョンが更新された場合は関連する設定を更新
     */
    fun checkVersion() {
        performanceMonitor.startTrace("VersionCheckUseCase#checkVersion")
        val appVersion = preferenceRepository.getPrefString(PREF_NAME_APP_VERSION_NAME)
        val newVersion = versionRepository.getAppVersionName()

        // Equal, non-empty names match neither branch, so nothing about the app version changes.
        when {
            // 前バージョン情報なし
            appVersion.isNullOrEmpty() -> {
                saveAppVersionName()
            }
            // アプリバージョンが新しいバージョンと異なる場合
            appVersion != newVersion -> {
                LogUtils.logMessage("6-1-2) VersionCheckUseCase#checkVersion() appUpdate")
                updateAgreementStatus()
                checkSdk30Update()
                cleanDuplicateFiles()
                // This must stay last. checkSdk30Update and cleanDuplicateFiles read
                // PREF_NAME_APP_VERSION_NAME, and they need to see the previous name.
                saveAppVersionName()
            }
        }

        checkOsVersion()
        performanceMonitor.stopTrace("VersionCheckUseCase#checkVersion")
    }

    /**
     * OSバージョンのチェックと更新
     */
    private fun checkOsVersion() {
        val osVersion = preferenceRepository.getPrefInt(PREF_KEY_OS_VERSION_CODE)
        val osNewVersion = Build.VERSION.SDK_INT

        // A stored 0 also forces the write, so the current SDK_INT is saved whenever no matching
        // non-zero level is stored.
        if (osVersion == 0 || osVersion != osNewVersion) {
            LogUtils.logMessage("6-1-3) VersionCheckUseCase#checkOsVersion() osUpdate")
            preferenceRepository.setPrefInt(PREF_KEY_OS_VERSION_CODE, osNewVersion)
        }
    }

    /**
     * SDK30アップデートチェック
     */
    private fun checkSdk30Update() {
        val versionName = preferenceRepository.getPrefString(PREF_NAME_APP_VERSION_NAME)
            ?: return

        val versionCode = parseVersionCode(versionName)
        
        // OSバージョンに応じたアプリバージョンチェック
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (versionCode < 52200) {
                markSdk30UpdateDialog()
            }
        } else {
            if (versionCode < 60000) {
                markSdk30UpdateDialog()
            }
        }
    }

    /**
     * 規約承認状態の更新チェック
     */
    private fun updateAgreementStatus() {
        val isFirstStart = preferenceRepository.getPrefBoolean(PREF_NAME_FIRST_START)
        val isFirstAppStart = preferenceRepository.getPrefBoolean(PREF_NAME_FIRST_APP_START)

        // The new-agreement flag is set only when PREF_NAME_FIRST_START is false and
        // PREF_NAME_FIRST_APP_START is true. Any other combination leaves it unchanged.
        if (!isFirstStart && isFirstAppStart) {
            preferenceRepository.setPrefBoolean(PREF_KEY_NEED_NEW_AGREEMENT_STATUS, true)
        }
    }

    /**
     * mnhファイルの重複削除チェック（6.4.0未満からのアップデート時）
     */
    private fun cleanDuplicateFiles() {
        val versionName = preferenceRepository.getPrefString(PREF_NAME_APP_VERSION_NAME)
            ?: return

        val versionCode = parseVersionCode(versionName)
        if (versionCode < 60400) {
            // 重複ファイルの削除
            fileRepository.deleteDuplicateMnhFile()
                .subscribeOn(Schedulers.io())
                .subscribe({}, { e ->
                    LogUtils.logMessage("VersionCheckUseCase#cleanDuplicateFiles() error: ${e.message}")
                })
        }
    }

    /**
     * アプリバージョン情報を保存
     */
    private fun saveAppVersionName() {
        val appVersion = versionRepository.getAppVersionName()
        preferenceRepository.setPrefString(PREF_NAME_APP_VERSION_NAME, appVersion)
    }

    /**
     * SDK30アップデート時のダイアログ表示フラグを設定
     */
    private fun markSdk30UpdateDialog() {
        // All three flags are written together, and nothing in this class clears them.
        preferenceRepository.setPrefBoolean(PREF_KEY_IS_UPDATE_APP_SDK29_UNDER, true)
        preferenceRepository.setPrefInt(PREF_KEY_NEED_SHOW_DIALOG_SDK30, 2)
        preferenceRepository.setPrefBoolean(PREF_KEY_NEED_STORAGE_CHECK_SDK30_DIALOG, true)
    }

    /**
     * バージョン名からバージョンコードを生成
     *
     * @param versionName バージョン名（例: 6.4.7）
     * @return 生成されたバージョンコード
     */
    private fun parseVersionCode(versionName: String): Int {
        // Everything from the first underscore onward is dropped. For example, "6.4.7_beta"
        // becomes "6.4.7".
        val baseVersionName = if (versionName.contains("_")) {
            versionName.substring(0, versionName.indexOf("_"))
        } else {
            versionName
        }

        //バージョン情報を「6.4.7」から「60407」に変形
        val splitVersions = Regex("\\.").split(baseVersionName, 0)
        // A name that does not split into exactly three parts yields 0, which is below every
        // threshold used above.
        if (splitVersions.size != 3) return 0
        
        val stringBuilder = StringBuilder()
        for (i in 0 until 3) {
            // One-character second and third parts get a leading zero, and each x becomes 0. For
            // example, "6.4.7" becomes 6, 04, 07, giving 60407, and "6.1x.2" becomes 6, 10, 02,
            // giving 61002.
            if (i != 0 && splitVersions[i].length == 1) stringBuilder.append("0")
            if (splitVersions[i].contains("x")) {
                stringBuilder.append(
                    Regex("x").replace(
                        splitVersions[i], "0"
                    )
                )
            } else {
                stringBuilder.append(splitVersions[i])
            }
        }

        // Only the first "p" and the first "s" are removed, and this happens after padding. For
        // example, "6.3p.1" builds "63p01" and yields 6301, because "3p" had two characters and
        // got no pad.
        if (stringBuilder.indexOf("p") >= 0) {
            stringBuilder.deleteCharAt(stringBuilder.indexOf("p"))
        }
        if (stringBuilder.indexOf("s") >= 0) {
            stringBuilder.deleteCharAt(stringBuilder.indexOf("s"))
        }

        return stringBuilder.toString().toInt()
    }
}
