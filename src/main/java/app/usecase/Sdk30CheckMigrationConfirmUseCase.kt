package app.usecase

import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.repository.PreferenceStore

/**
 * Android 11 (SDK 30) のストレージ移行の確認状態
 *
 * After an update from a version that kept books in shared storage, VersionCheckUseCase asks for
 * a storage check (PREF_KEY_NEED_STORAGE_CHECK_SDK30_DIALOG) and sets the dialog state
 * (PREF_KEY_NEED_SHOW_DIALOG_SDK30) to 2; the storage check clears the state to 0 when no old
 * file is found. The state is 1 once the user has confirmed the migration, or asked not to see the
 * dialog again: the migration is then still offered from the settings, without the dialog.
 */
class Sdk30CheckMigrationConfirmUseCase(
    private val preferenceRepository: PreferenceStore
) {

    enum class MigrationState {
        /** 移行不要 */
        None,

        /** 旧ファイルの有無をまだ調べていない */
        NeedStorageCheck,

        /** 移行確認ダイアログを表示する */
        ShowDialog
    }

    fun getMigrationState(): MigrationState = when {
        preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_NEED_STORAGE_CHECK_SDK30_DIALOG) -> MigrationState.NeedStorageCheck
        dialogState() == DIALOG_STATE_SHOW -> MigrationState.ShowDialog
        else -> MigrationState.None
    }

    fun check(): MigrationState = getMigrationState()

    /** Whether old files are still waiting to be migrated, with or without the dialog. */
    fun isMigrationRequired(): Boolean = dialogState() != DIALOG_STATE_NONE

    /** Whether the user has already confirmed the migration (no dialog is needed any more). */
    fun isMigrationConfirmed(): Boolean = dialogState() == DIALOG_STATE_CONFIRMED

    /** The dialog is not shown again; the migration stays available from the settings. */
    fun markMigrationConfirmed() {
        preferenceRepository.setPrefInt(PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30, DIALOG_STATE_CONFIRMED)
    }

    private fun dialogState(): Int = preferenceRepository.getPrefInt(PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30)

    companion object {
        private const val DIALOG_STATE_NONE = 0
        private const val DIALOG_STATE_CONFIRMED = 1
        private const val DIALOG_STATE_SHOW = 2
    }
}
