/*
 * Reports whether the first-launch renewal flag is set and runs library maintenance once, then
 * clears that flag.
 */
package app.usecase2

import app.preference.PreferenceKeys
import maintenance.LibraryMaintainer
import app.repository.PreferenceStore
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class MigrateDatabaseUseCase(
    private val updatePresenter: LibraryMaintainer,
    private val preferenceRepository: PreferenceStore
) {
    fun checkNeedsMigration(): Single<Boolean> {
        LogUtils.logMessage("MigrateDatabaseUseCase#checkNeedsMigration()")
        // The preference is read when this method is called, not when the Single is subscribed.
        return Single.just(
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_RENEWAL_FIRST_LAUNCH)
        )
    }

    fun createMigrationCompletable(): Completable = Completable.create { emitter ->
        updatePresenter.runMaintenance()
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_RENEWAL_FIRST_LAUNCH, false)
        emitter.onComplete()
    }
}
