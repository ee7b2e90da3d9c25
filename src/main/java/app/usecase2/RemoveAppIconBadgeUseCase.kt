/*
 * Clears the app icon badge count when the first-start preference reads true, and otherwise just
 * completes. The check and removal run inside a Completable each time it is subscribed to.
 */
package app.usecase2

import app.preference.PreferenceKeys
import app.repository.BadgeCounter
import app.repository.PreferenceStore
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

/**
 * アプリアイコンのバッジを消すユースケース
 */
class RemoveAppIconBadgeUseCase(
    private val preferenceRepository: PreferenceStore,
    private val shortcutBadgerRepository: BadgeCounter,
) {
    /**
     * アプリアイコンのバッジを消す
     */
    fun removeAppIconBadge(): Completable {
        return Completable.create {
            LogUtils.logMessage("RemoveAppIconBadgeUseCase#removeAppIconBadge()")
            if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)) {
                shortcutBadgerRepository.removeCount()
            }
            it.onComplete()
        }
    }
}
