package garrano.lifecycle

import usecase.SyncShelfListUseCase
import app.util.LogUtils
import ic.a_2
import mb.b_2

class GarranoLifecyclePresenter(
    private val syncShelfListUseCase: SyncShelfListUseCase
) {
    private val disposables = b_2()

    fun onPause() {
    }

    fun syncShelfList() {
        // A due weekly sync refreshes both titles and items; otherwise only titles are synced.
        // Both paths pass true as the third argument.
        val syncShelfListCompletable = if (syncShelfListUseCase.isWeeklySyncDue()) {
            LogUtils.logMessage("GarranoLifecyclePresenter#onResume() AutoSyncExecType.WEEKLY_BOOT")
            syncShelfListUseCase.execute(
                SyncShelfListUseCase.SyncMode.WEEKLY_BOOT,
                SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM,
                true
            )
        } else {
            LogUtils.logMessage("GarranoLifecyclePresenter#onResume() AutoSyncExecType.NORMAL_BOOT")
            syncShelfListUseCase.execute(
                SyncShelfListUseCase.SyncMode.NORMAL_BOOT,
                SyncShelfListUseCase.SyncTarget.TITLE,
                true
            )
        }

        val disposable = syncShelfListCompletable
            .F(a_2.c())
            .x(a_2.c())
            .D(
                {
                    disposables.d()
                },
                { throwable ->
                    if(throwable.message != "auto sync is executing"){
                        LogUtils.printError(throwable)
                    }
                    disposables.d()
                }
            )

        disposables.b(disposable)
    }
}
