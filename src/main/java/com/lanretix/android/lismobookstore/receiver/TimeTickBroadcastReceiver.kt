/*
 * Once a minute, on the time tick, this receiver checks whether a user stored as a minor has since
 * reached 18 and, if so, fetches a new core token in the background. initialize must run before
 * registration, because onReceive reads the lateinit fields. A three-minute window based on the
 * last fetch time, stored in preferences, skips ticks that come soon after a fetch.
 */
package com.lanretix.android.lismobookstore.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanretix.android.lismobookstore.GarranoApplication
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.preference.PrefIntKey
import app.repository.PreferenceRepository
import app.usecase.CoreTokenUseCase
import app.util.LogUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Broadcast受信クラス
 */
class TimeTickBroadcastReceiver : BroadcastReceiver() {
    lateinit var preferenceRepository: PreferenceRepository
    lateinit var fetchCoreTokenUseCase: CoreTokenUseCase
    lateinit var activity: Activity

    /**
     * Keeps the token fetch subscriptions started in onReceive.
     */
    private val disposables = CompositeDisposable()

    fun initialize(
        preferenceRepository: PreferenceRepository,
        fetchCoreTokenUseCase: CoreTokenUseCase,
        activity: Activity
    ) {
        this.preferenceRepository = preferenceRepository
        this.fetchCoreTokenUseCase = fetchCoreTokenUseCase
        this.activity = activity
    }

    /**
     * 前回のコアトークン取得から3分(180 * 1000ms)以内かどうかを確認
     * 3分以内の場合はupdateToken不要
     */
    private fun isCoreTokenFresh(): Boolean {
        val lastCallTime = preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_LAST_GET_CORE_TOKEN_AGE)
        // For example, a fetch 100000 ms ago counts as fresh. Because abs is used, a stored time
        // up to 180000 ms in the future also counts as fresh.
        val afterCallTime = System.currentTimeMillis() - lastCallTime
        return abs(afterCallTime) < 180000
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Broadcastの種類をチェック
        if (intent == null) return
        // Any other action is ignored, so the checks below run at most once a minute.
        if (intent.action != Intent.ACTION_TIME_TICK) {
            return
        }
        // GarranoApplicationが未初期化の場合は何もしない
        if (!GarranoApplication.isInitialized()) {
            return
        }
        // The freshness check comes before any age or birthday lookup, so recent fetches cost a
        // single preference read.
        if (isCoreTokenFresh()) {
            return
        }
        // 未成年であるが実年齢は18歳以上である場合に成年に切り替える
        val currentAge = preferenceRepository.getPrefInt(PrefIntKey.PREF_NAME_CORE_TOKEN_AGE)
        val lastBirthday = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_BIRTHDAY)
        // An age already at or above 18, or a missing birthday, means there is nothing to switch.
        if (currentAge >= NEW_ADULT_AGE || lastBirthday.isNullOrEmpty()) return
        // 未成年我且実年齢大于或等于18岁的情况下，将其切换为成年人
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE)
            // A birthday that doesn't match yyyy-MM-dd throws, and the throw is caught and logged
            // below.
            val date = formatter.parse(lastBirthday)
            if (date != null) {
                val birthCalendar = Calendar.getInstance()
                birthCalendar.time = date
                // The adulthood instant is midnight of the 18th birthday in the default time zone.
                // The fetch starts on the first eligible tick on or after that instant.
                birthCalendar.add(Calendar.YEAR, NEW_ADULT_AGE)
                val now = System.currentTimeMillis()
                val adulthood = birthCalendar.timeInMillis
                if (now >= adulthood) {
                    // 前回取得状態を更新
                    preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_LAST_GET_CORE_TOKEN_AGE, now)
                    val disposable =
                        fetchCoreTokenUseCase.fetchToken()
                            .subscribeOn(Schedulers.io())
                            .subscribe({}, { LogUtils.printError(it) })
                    disposables.add(disposable)
                }
            }
        } catch (e: Exception) {
            LogUtils.printError(e)
        }
    }

    companion object {
        // 成年に切り替える年齢
        private const val NEW_ADULT_AGE = 18
    }

}
