/*
 * Decides whether a Repro message should be shown, based on a stored long preference.
 */
package app.usecase2

import app.preference.LastSyncPreferenceKeys
import app.repository.PreferenceStore
import app.util.LogUtils
import io.reactivex.rxjava3.core.Single

class DisplayReproMessageUseCase(
    private val preferenceRepository: PreferenceStore
) {
    fun createReproMessageSingle(): Single<Boolean> = Single.create<Boolean> { emitter ->
        LogUtils.logMessage("DisplayReproMessageUseCase#checkIfShowReproMessage()")
        // Emits true only for a negative stored value; the value is read fresh on each
        // subscription.
        emitter.onSuccess(
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID) < 0L
        )
    }
}
