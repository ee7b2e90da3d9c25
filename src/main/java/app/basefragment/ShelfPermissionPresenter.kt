/*
 * Runs the shelf screen's storage-migration and storage-permission flow for a
 * BaseMigrationFragment. proceedByMigrationState reads the stored migration state and does one of
 * three things: it starts migration, it runs the storage check (asking for storage permission
 * first below API 33) and then re-reads the state, or it shows the migration dialog once.
 * Permission results, returns from app settings, resumes and migration-dialog results all send
 * control back into this flow or show a coach-mark dialog. Two flags carry state between calls.
 * sdk30DialogShowing is saved into the Bundle under a key suffixed with the page name and restored
 * in onViewCreated. returnedFromMove is set when app settings are opened from a move dialog and is
 * consumed by onResumeAfterMove.
 */
package app.basefragment

import android.os.Build
import android.os.Bundle
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileIORepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RequestPermissionUseCase
import app.usecase.Sdk30CheckMigrationConfirmUseCase
import app.usecase.Sdk30CheckMigrationConfirmUseCase.MigrationState
import app.usecase.Sdk30StorageCheckUseCase
import app.dialog.DialogAction

/**
 * Every UI step goes through view, so this presenter holds no Android views itself; the two use
 * cases are injected, while the migration helpers below are built here.
 */
class ShelfPermissionPresenter(
    private val view: BaseMigrationFragment,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val requestPermissionUseCase: RequestPermissionUseCase
) {
    /**
     * Set to true the first time proceedByMigrationState shows the migration dialog, and it blocks
     * any later dialog while true; within this class only onViewCreated resets it (to the saved
     * value, or false with no bundle).
     */
    var sdk30DialogShowing = false
    /**
     * One-shot flag: onMigrationResult sets it when app settings are opened for a move, and
     * onResumeAfterMove reads and clears it on the next resume.
     */
    var returnedFromMove = false

    /**
     * Both helpers are built on the repository objects directly rather than injected, so they
     * share those repositories' stored state with the rest of the app.
     */
    private val migrationChecker = Sdk30CheckMigrationConfirmUseCase(PreferenceRepositoryImpl)
    private val migrationExecutor = Sdk30StorageCheckUseCase(PreferenceRepositoryImpl, StorageRepositoryImpl, FileIORepositoryImpl)


    /**
     * The NeedStorageCheck branches call this method again after checkContentsFileExists, so the
     * state that the check leaves behind picks the next step in the same call.
     */
    fun proceedByMigrationState() {
        when (migrationChecker.getMigrationState()) {
            MigrationState.None -> view.startMigration()

            MigrationState.NeedStorageCheck -> {
                // Below API 33 the check needs the storage permission; if it is missing, the
                // request goes out and the flow resumes from onPermissionResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (requestPermissionUseCase.isStoragePermissionGranted()) {
                        migrationExecutor.checkContentsFileExists()
                        proceedByMigrationState()
                    } else {
                        view.requestPermissions(arrayOf(requestPermissionUseCase.getPermissionStorage()))
                    }
                } else {
                    migrationExecutor.checkContentsFileExists()
                    proceedByMigrationState()
                }
            }

            MigrationState.ShowDialog -> {
                // Guard against stacking dialogs when this runs again (e.g. on resume) while the
                // first dialog is still up.
                if (sdk30DialogShowing) return
                sdk30DialogShowing = true

                val dialog = DialogComponent.build(
                    code = "N0075"
                )
                view.showDialog(dialog)
            }

            else -> { /* noop */ }
        }
    }

    /**
     * Granted goes straight to onPresenterStarted. Denied computes a flag for setPresenterActive.
     * On API 30+ with a rationale to show, the storage permission is first marked not allowed, and
     * the flag turns false while the rationale still applies. Without a rationale, the flag turns
     * false unless isPermissionGranted(key) is true, and that can only happen for the storage key
     * with its not-allowed mark stored. Example: a non-storage key, denied, no rationale →
     * isPermissionGranted is false → setPresenterActive(false). Below API 30 only a rationale
     * turns it false.
     */
    fun onPermissionResult(permissionResult: Map.Entry<String, Boolean>) {
        if (!permissionResult.value) {
            var isPermissionGranted = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (view.shouldShowRequestPermissionRationale(permissionResult.key)) {
                    markPermissionRequested(permissionResult.key)

                    if (view.shouldShowRequestPermissionRationale(permissionResult.key)) {
                        isPermissionGranted = false
                    }

                } else if (!isPermissionGranted(permissionResult.key) || view.shouldShowRequestPermissionRationale(permissionResult.key)) {
                    isPermissionGranted = false
                }
            } else {
                if (view.shouldShowRequestPermissionRationale(permissionResult.key)) {
                    isPermissionGranted = false
                }
            }
            view.setPresenterActive(isPermissionGranted)
        } else {
            view.onPresenterStarted()
        }
    }

    fun onReturnFromSettings(hasNeverAskAgainPermission: Boolean) {
        // The state is read before startMigration runs, so the coach-mark choice below uses the
        // state as it was on return from settings.
        val migrationState = migrationChecker.getMigrationState()
        val isOS11More = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        view.startMigration()
        showCoachMarkDialog(
            hasNeverAskAgainPermission,
            isOS11More,
            migrationState
        )
    }

    fun onResumed() {
        when (migrationChecker.getMigrationState()) {
            // On resume, an unfinished storage check releases the presenter, and a pending dialog
            // state re-shows the migration dialog.
            MigrationState.NeedStorageCheck -> view.releasePresenter()
            MigrationState.ShowDialog -> view.showSdk30MigrationDialog()
            else -> { /* noop */ }
        }
    }

    fun onCreate(bundle: Bundle) {
        view.startMigration()

        // A host other than ShelfActivity skips the restore without error.
        val shelfActivity = view.activity as? ShelfActivity
        shelfActivity?.restoreFromBundle(bundle)
    }

    fun onResumeAfterMove() {
        if (returnedFromMove) {
            returnedFromMove = false
            // The dialog returns only if the user granted storage access while in settings;
            // otherwise the flag is simply cleared.
            if (requestPermissionUseCase.isStoragePermissionGranted()) {
                view.showSdk30MigrationDialog()
            }
        }
    }

    // State
    fun saveState(bundle: Bundle?) {
        // The page name in the key keeps the flags of several shelf pages in one bundle apart;
        // onViewCreated reads back with the same key.
        bundle?.putBoolean(KEY_SDK30_DIALOG_SHOWING + view.getPageName(), sdk30DialogShowing)
    }

    /**
     * Only the storage permission is recorded; any other permission string is ignored.
     */
    fun markPermissionRequested(permission:String){
        if (permission == requestPermissionUseCase.getPermissionStorage()) {
            requestPermissionUseCase.setStorageNotAllowed()
        }
    }

    /**
     * For the storage permission this returns the stored not-allowed mark set by
     * markPermissionRequested; every other permission gives false.
     */
    fun isPermissionGranted(permission: String) = if (permission == requestPermissionUseCase.getPermissionStorage()){
        requestPermissionUseCase.isStorageNotAllowed()
    } else {
        false
    }

    fun isCoachMarkNeeded(): Boolean = manageCoachMarkUseCase.isNeeded()

    fun onViewCreated(bundle: Bundle?) {
        val shelfActivity = view.activity as? ShelfActivity

        // dialog 表示中フラグの復元
        sdk30DialogShowing = bundle?.getBoolean(KEY_SDK30_DIALOG_SHOWING + view.getPageName()) ?: false

        // A pending coach mark is handled once per activity: the tablet flag stops the next
        // onViewCreated from taking this branch again, and the presenter is released instead of
        // starting migration.
        if (manageCoachMarkUseCase.isCoachMarkPending() && shelfActivity != null && !shelfActivity.isTabletFlagged()) {
            shelfActivity.setTabletFlag(true)

            view.releasePresenter()
        } else {
            // With a saved bundle the fragment is being restored, so migration is not restarted
            // here.
            if (bundle == null) {
                view.startMigration()
            }
        }
    }

    fun onMigrationResult(
        noShowDialog: Boolean,
        messageCode: Int,
        dialogAction: DialogAction?
    ) {
        if (messageCode == MESSAGE_CODE_PROMOTE_MIGRATION) {
            // Accepting the promote-migration message shows the migration dialog at once on API
            // 33+; below that, it does so only with storage permission, otherwise it requests it.
            // Cancel restarts migration, and a ticked "don't show" box marks the migration
            // confirmed whatever the action was.
            if (dialogAction == DialogAction.MIGRATION) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                    if (requestPermissionUseCase.isStoragePermissionGranted()) {

                        view.showSdk30MigrationDialog()

                    } else {
                        view.requestPermissions(arrayOf(requestPermissionUseCase.getPermissionStorage()))
                    }

                } else {
                    view.showSdk30MigrationDialog()
                }
            }

            if (dialogAction == DialogAction.CANCEL) {
                view.startMigration()
            }

            if (noShowDialog) {
                migrationChecker.markMigrationConfirmed()
            }

        } else if ((messageCode == MESSAGE_CODE_SAMSUNG_SPECIFIC_TO || messageCode == MESSAGE_CODE_OTHERS) && dialogAction == DialogAction.MOVE) {
            view.openAppSettings()
            returnedFromMove = true
        }
    }

    fun showCoachMarkDialog(
        neverAskAgainPermission: Boolean,
        isOs11More: Boolean,
        migrationState: Sdk30CheckMigrationConfirmUseCase.MigrationState?
    ) {
        // Example: resolveMessageCode(false, any) returns MESSAGE_CODE_COACH_MARK_NEED, which
        // starts with "C" and is the only such code here; that dialog is built with caller
        // details. The other two codes take the else branch.
        val messageCode = resolveMessageCode(neverAskAgainPermission, isOs11More)
        val dialog = if (messageCode.startsWith("C")) {
            DialogComponent.build(
                code = messageCode,
                eventScreenID = view.getEventScreenId(),
                callingClassName = "GlobalMenuTopPresenter",
                callingMethodName = "showSettingDialog",
                callingLineNumber = 251
            )
        } else {
            // A non-coach-mark dialog is suppressed while the storage check is still pending.
            if (migrationState == MigrationState.NeedStorageCheck) {
                return
            }
            DialogComponent.build(
                code = messageCode
            )
        }
        view.showDialog(dialog, view)
    }

    fun resolveMessageCode(
        isNotShowAlso: Boolean,
        isOs11More: Boolean
    ): String {

        // Example: (true, true) gives the first literal, (true, false) the second, and false in
        // the first argument gives the coach-mark code whatever the OS flag is.
        return if (isNotShowAlso) {
            if (isOs11More) {
                "N0084"
            } else {
                "N0083"
            }
        } else {
            MESSAGE_CODE_COACH_MARK_NEED
        }
    }

    companion object {
        private const val MESSAGE_CODE_COACH_MARK_NEED = "C0030"
        private const val MESSAGE_CODE_PROMOTE_MIGRATION = 73512492
        private const val KEY_SDK30_DIALOG_SHOWING = "key_sdk30_dialog_showing"
        private const val MESSAGE_CODE_SAMSUNG_SPECIFIC_TO = 73512521
        private const val MESSAGE_CODE_OTHERS = 73512522

    }
}
