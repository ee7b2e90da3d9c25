package app.usecase2

import app.preference.LastSyncPreferenceKeys
import app.repository.LoginStateStore
import app.repository.PreferenceStore
import app.util.CalendarUtil
import io.reactivex.rxjava3.core.Completable
import app.usecase.ItemCountProfileUseCase

class SendReproUserProfileUseCase(
    private val sendReproUserProfileUseCase: ItemCountProfileUseCase,
    private val preferenceRepository: PreferenceStore,
    private val loginRepository: LoginStateStore,
) {

    fun sendUserProfileIfDue(): Completable {
        val lastSendUserProfile =
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_REPRO_USER_PROFILE_CHECK_TIME)

        // Argument order is current time first, last send second. A send happens only for
        // logged-in users outside the grace period, the month of the last send and the next one.
        return if (loginRepository.isLoggedIn() &&
            CalendarUtil.isWithinGracePeriod(System.currentTimeMillis(), lastSendUserProfile, 1).not()
        ) {
            // The timestamp is saved before sending, so a failed send is not retried until the
            // next window.
            preferenceRepository.setPrefLong(
                LastSyncPreferenceKeys.PREF_NAME_REPRO_USER_PROFILE_CHECK_TIME,
                System.currentTimeMillis(),
            )
            sendReproUserProfileUseCase.sendItemCountProfile()
        } else {
            Completable.complete()
        }
    }
}
