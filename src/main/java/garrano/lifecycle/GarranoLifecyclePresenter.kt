/*
 * Starts a shelf-list sync on the io scheduler and keeps its subscription in a CompositeDisposable
 * until the sync ends. The use case decides whether the weekly or the normal mode runs, and either
 * ending, success or error, clears the container.
 */
package garrano.lifecycle

import app.usecase.SyncShelfListUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class GarranoLifecyclePresenter(
    private val syncShelfListUseCase: SyncShelfListUseCase
) {
    private val disposables = CompositeDisposable()

    fun onPause() {
    }

    fun syncShelfList() {
        // When the weekly sync is due, both titles and items are synced; otherwise only titles.
        // The third argument is true in both branches.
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
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    disposables.clear()
                },
                { throwable ->
                    if(throwable.message != "auto sync is executing"){
                        LogUtils.printError(throwable)
                    }
                    disposables.clear()
                }
            )

        disposables.add(disposable)
    }
}
