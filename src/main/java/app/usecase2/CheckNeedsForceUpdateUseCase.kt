/*
 * Decides whether the installed app must be force-updated and returns the decision with the dialog
 * text to show. checkNeedsUpdate either answers from the cached target version and text, or
 * fetches remote config and stores its performance and send settings. It then picks the config
 * entry for the device OS version via matchTargetVersion, caches that entry's target version and
 * text, and compares the target with the installed version via isTargetVersionNewer. A failed
 * fetch falls back to the cache, and a missing or unparsable target clears it through
 * clearForceUpdatePrefs.
 */
package app.usecase2

import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.repository.AppInfoProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.RemoteConfigProvider
import app.util.CalendarUtil
import app.util.LogUtils
import com.lanretix.android.lismobookstore.domain.entity.AppVersionControl
import com.lanretix.android.lismobookstore.domain.entity.UpdateTargetVersion
import io.reactivex.rxjava3.core.Single

/**
 * 強制アップデートを確認・チェックするユースケースです
 */
class CheckNeedsForceUpdateUseCase(
    private val firebaseRemoteConfigRepository: RemoteConfigProvider,
    private val preferenceRepository: PreferenceStore,
    private val versionRepository: AppInfoProvider,
    private val performanceMonitoringRepository: PerformanceTracer,
) {

    /**
     * Firebaseから最新設定を取得してアップデートが必要か判定する。失敗時はキャッシュを使用
     */
    fun checkNeedsUpdate(): Single<Pair<Boolean, String?>> {
        LogUtils.logMessage("CheckNeedsForceUpdateUseCase#checkNeedsUpdate()")
        // When isUpdateCheckDue returns true, no fetch is made and the answer comes only from the
        // cached version and text; that call also overwrites the stored check time.
        return if (isUpdateCheckDue()) {
            Single.just(getCachedUpdateStatus())
        } else {
            // fetchRemoteConfig emits a triple, destructured as performance setting, update
            // control and send value, and each branch below yields the result pair.
            firebaseRemoteConfigRepository.fetchRemoteConfig()
                .map { (performanceSetting, updateControl, sendValue) ->
                    // パフォーマンス監視の設定を保存する
                    performanceSetting?.let {
                        // A null performance setting leaves both the stored preference and the
                        // tracer as they were.
                        preferenceRepository.setPrefBoolean(
                            PreferenceKeys.PREF_KEY_ENABLE_PERFORMANCE_MONITORING,
                            it
                        )
                        performanceMonitoringRepository.setPerformanceMonitoringEnable(it)
                    }
                    // 送信設定を保存する
                    if (sendValue.isNotEmpty()) {
                        // An empty send value keeps whatever value was stored before.
                        preferenceRepository.setPrefString(
                            PrefKeys.PREF_KEY_FIREBASE_SEND_VALUE_SETTING,
                            sendValue
                        )
                    }
                    // Without update control there is no forced update; the cache is cleared so a
                    // later offline fallback cannot bring back an old target.
                    if (updateControl == null) {
                        clearForceUpdatePrefs()
                        Pair(false, "")
                    } else {
                        val update = matchTargetVersion(updateControl)
                        val targetVersion = update?.first
                        val dialogText = update?.second

                        // No matching entry, or an entry without an app version, is treated the
                        // same as having no update control.
                        if (targetVersion == null) {
                            clearForceUpdatePrefs()
                            Pair(false, "")
                        } else {
                            // 保存して次回での通信失敗でも判定できるようにする
                            preferenceRepository.setPrefString(
                                PrefKeys.PREF_NAME_FORCE_UPDATE_VERSION,
                                targetVersion
                            )
                            // targetVersion is non-null here, so update and dialogText are too (a
                            // missing message became "" in matchTargetVersion), and the stored
                            // text is always replaced.
                            dialogText?.let {
                                preferenceRepository.setPrefString(
                                    PrefKeys.PREF_NAME_FORCE_UPDATE_DIALOG_TEXT,
                                    it
                                )
                            }

                            // Compared against the installed version: a target of "2.1.0" with
                            // "2.0.9" installed gives true.
                            val comparison = isTargetVersionNewer(targetVersion)
                            // バージョンフォーマットが不正である場合はキャッシュをクリアする
                            if (comparison == null) {
                                // The version and text saved just above are removed again, but the
                                // text still goes back in the result.
                                clearForceUpdatePrefs()
                            }

                            // Both null and false become false, so a malformed target never forces
                            // an update.
                            Pair(comparison == true, dialogText)
                        }
                    }
                }
                .onErrorReturn {
                    // Any error from the fetch or from the mapping above falls back to what a
                    // previous successful fetch cached.
                    getCachedUpdateStatus()
                }
        }
    }

    /**
     * Android Version に適したターゲットバージョンを選択する
     *
     * @param remoteConfig RemoteConfig
     * @return ターゲットバージョン
     */
    internal fun matchTargetVersion(remoteConfig: AppVersionControl): Pair<String, String>? {
        // A missing minor part counts as "0", so a device version of "14" is matched as major
        // "14", minor "0".
        val currentAndroidVersion = versionRepository.getAndroidVersion()
        // 例：1.2.3 → 1
        val major = currentAndroidVersion.split(".").firstOrNull() ?: "0"
        // 例：1.2 → 2
        val minor = currentAndroidVersion.split(".").getOrNull(1) ?: "0"

        var matchVersion: UpdateTargetVersion? = null

        remoteConfig.android?.let {
            // Entries are checked in list order and the first exact or wildcard hit wins, so for
            // device "13.1" the list ["13.*", "13.1"] picks "13.*".
            for (androidVersion in it) {
                val osVersion = androidVersion.osVersion

                // Entries with no OS version are skipped.
                if (osVersion == null) {
                    continue
                }

                // An OS version without a dot, such as "default", has no second part and is
                // skipped here, so it can only be chosen by the fallback below.
                val version = osVersion.split(".").firstOrNull() ?: continue
                val detailedVersion = osVersion.split(".").getOrNull(1) ?: continue

                if (version == major && detailedVersion == minor) {
                    // 詳細バージョンとセットで一致する場合はこのオブジェクトが対象
                    matchVersion = androidVersion

                    break
                }

                if (version == major && detailedVersion == "*") {
                    // 詳細バージョンが * の場合はメジャーバージョンの一致のみで対象とする
                    matchVersion = androidVersion

                    break
                }
            }
        }

        if (matchVersion == null) {
            // With no exact or wildcard match, the first entry whose OS version is exactly
            // "default" is used; if there is none, the result is null.
            matchVersion = remoteConfig.android?.firstOrNull { it.osVersion == "default" }
        }

        // An entry without an app version gives no target; a missing message is an empty one.
        return matchVersion?.run { appVersion?.let { Pair(it, message ?: "") } }
    }

    /**
     * 前回のチェック時刻を現在時刻で更新し、前回のチェック時刻と現在時刻から判定する
     */
    internal fun isUpdateCheckDue(): Boolean {
        // The stored time is read before it is overwritten with now, so the comparison uses the
        // time of the previous call.
        val nextUpdateCheckTime =
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_NEXT_UPDATE_CHECK_TIME)
        val current = System.currentTimeMillis()
        // This write happens on every call, whatever the result.
        preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_KEY_NEXT_UPDATE_CHECK_TIME, current)
        // With no extra months the previous check only has to fall in this month or an earlier one.
        return CalendarUtil.isWithinGracePeriod(nextUpdateCheckTime, current, 0)
    }

    /**
     * 現在のアプリバージョンをチェックして、取得されたターゲットバージョンに基づいて判定
     *
     * @param targetVersion ターゲットバージョン
     * @return [Boolean]
     *
     *     true→アップデートが必要 false→アップデートは不要
     *
     *     null→判定失敗
     */
    internal fun isTargetVersionNewer(targetVersion: String): Boolean? {
        // Returns null unless both versions are exactly three dot-separated integers.
        val currentVersion = versionRepository.getAppVersionName()
        // 最小のバージョンフォーマットは 0.0.0 なので、長さが 5 未満の場合は判定しない
        if (targetVersion.length < 5 || currentVersion.length < 5) {
            return null
        }

        val currentComponents = currentVersion.split(".")
        val targetComponents = targetVersion.split(".")

        // バージョンフォーマットは major.minor.patch のフォーマットなので、要素数は 3 である必要がある
        if (currentComponents.size != 3 || targetComponents.size != 3) {
            return null
        }

        try {
            // Components are compared as numbers from major to patch, and the first difference
            // decides: installed "1.10.0" against target "1.9.5" gives false at i = 1.
            for (i in 0..2) {
                // バージョンの要素の数値
                val a = Integer.parseInt(currentComponents.getOrNull(i) ?: return null)
                // Parts such as "1a" or an empty part make parseInt throw, and the catch below
                // turns that into null.
                val b = Integer.parseInt(targetComponents.getOrNull(i) ?: return null)

                // [i] == 0: バージョンフォーマットの先頭の major バージョン
                // [i] == 1: major と patch の間にある minor バージョン
                // [i] == 2: バージョンフォーマットの末尾の patch バージョン

                if (b > a) {
                    // アップデートが必要と判定された場合（true）
                    // b は設定された最小バージョン、a は現在のバージョン
                    return true
                } else if (b < a) {
                    // 判定不要（false）
                    return false
                }
            }
        } catch (e: NumberFormatException) {
            return null
        }

        // バージョンが同じであれば、アップデートは不要（false）
        return false
    }

    /**
     * キャッシュされたバージョン情報を取得する
     *
     * @return 判定結果とキャッシュされたダイアログ文言のペア
     */
    internal fun getCachedUpdateStatus(): Pair<Boolean, String?> {
        // These are the values the last successful fetch stored, or the values
        // clearForceUpdatePrefs left behind.
        val cachedVersion = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_FORCE_UPDATE_VERSION)
        val cachedDialogText = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_FORCE_UPDATE_DIALOG_TEXT)

        // An absent, cleared or malformed cached version gives null, and the cache is then
        // cleared.
        val comparison = cachedVersion?.let { isTargetVersionNewer(it) }
        if (comparison == null) {
            // キャッシュがない、またはフォーマットが不正の場合はクリアする
            clearForceUpdatePrefs()
        }

        // The text was read before any clearing, so it is returned even when the cache has just
        // been cleared.
        return Pair(comparison == true, cachedDialogText)
    }

    /**
     * Empty strings are written rather than the keys being removed, so a later read gets a value
     * that isTargetVersionNewer rejects as too short.
     */
    internal fun clearForceUpdatePrefs() {
        preferenceRepository.setPrefString(PrefKeys.PREF_NAME_FORCE_UPDATE_VERSION, "")
        preferenceRepository.setPrefString(PrefKeys.PREF_NAME_FORCE_UPDATE_DIALOG_TEXT, "")
    }
}
