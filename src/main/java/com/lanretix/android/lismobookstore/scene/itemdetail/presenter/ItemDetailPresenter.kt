package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import analytics.TimingLogger
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.model.BookItem
import org.chromium.base.ThreadUtils
import app.util.LogUtils
import kotlin.jvm.internal.Ref

internal class ItemDetailPresenter {
    private object ErrorLogger : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private class ErrorReporter(
        private val showSampleButton: Boolean,
        private val presenter: ItemDetailPresenter
    ) : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            // The sample button is restored before the error dialog is shown.
            if (showSampleButton) {
                presenter.view.showSampleButton()
            }
            val view = presenter.view
            view.showApiErrorDialog(throwable)
        }
    }

    private object NoOpErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(error: Throwable): Unit {
            // no operation
        }
    }

    private object ErrorTracker : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private object ErrorRecorder : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private object ErrorCollector : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private object NoOpResultConsumer : Function1<BookItem, Unit> {
        override fun invoke(book: BookItem): Unit {
            // intentionally empty
        }
    }

    private class PageLoader<T>(
        private val pages: List<T>,
        private val disposables: CompositeDisposable?,
        private val disposableRef: Ref.ObjectRef<Disposable>,
        private val chunkSize: Int,
        private val runOnUi: Boolean,
        private val presenter: ItemDetailPresenter
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        private object ItemFilter :
            Function1<Array<Any>, List<Pair<List<Any?>, Int>>> {
            override fun invoke(items: Array<Any>): List<Pair<List<Any?>, Int>> {
                val result = mutableListOf<Pair<List<Any?>, Int>>()
                for (item in items) {
                    if (item is Pair<*, *>) {
                        // Elements that are not a Pair are dropped. The types inside the pair are
                        // not checked here.
                        result.add(item as Pair<List<Any?>, Int>)
                    }
                }
                return result
            }
        }

        private class AddItemsRunnable<T>(
            private val disposable: Disposable?,
            private val items: List<Iterable<T>>,
            private val presenter: ItemDetailPresenter
        ) : Runnable {
            override fun run(): Unit {
                if (disposable != null && !disposable.isDisposed()) {
                    presenter.items.addAll(items.flatten())
                }
            }
        }

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>): Unit {
            try {
                val disposable = disposableRef.element
                val itemsToAdd = mutableListOf<Pair<List<Any?>, Int>>()
                val pageSizes = mutableListOf<Int>()
                var index = 0
                // Zips the sources chunk by chunk until they run out or the disposables are cleared
                while (true) {
                    // The chunk list is rebuilt on every pass and the loop ends once index is past
                    // the last chunk. With empty pages nothing is added and the emitted pair is an
                    // empty list and an empty string. A chunkSize of zero or less makes chunked
                    // throw, which the catch below hands to the emitter.
                    val page = pages.chunked(chunkSize).getOrNull(index) ?: break
                    val currentPage = Single.zip(
                        page,
                        TimingLogger.FunctionAdapter(ItemFilter)
                    ).blockingGet()!!
                    val ids = currentPage.map { it.first }
                    // On this path the items are added later on the UI thread, and only if the
                    // disposable read at the start of subscribe is non-null and its isDisposed() is false.
                    // The other path adds them at once, without any check.
                    if (runOnUi) {
                        ThreadUtils.runOnUiThread(
                            AddItemsRunnable(disposable, ids, presenter)
                        )
                    } else {
                        presenter.items.addAll(ids.flatten())
                    }
                    itemsToAdd.addAll(currentPage)
                    var sum = 0
                    for (pair in currentPage) {
                        sum += pair.second
                    }
                    // Per-chunk total of the second values, for example pairs carrying 3 and 4
                    // give 7. Totals 7 and 5 are emitted as "7,5".
                    pageSizes.add(sum)
                    index++
                    val disposables = disposables
                    // This check runs only after a chunk has been handled, so a non-empty pages
                    // list always gets at least its first chunk processed.
                    if (disposables != null && disposables.size() == 0) {
                        break
                    }
                }
                emitter.onSuccess(
                    Pair(
                        itemsToAdd.map { it.second },
                        pageSizes.joinToString(",")
                    )
                )
            } catch (throwable: Throwable) {
                // Any throwable raised inside the loop, including a null result from d(), reaches
                // the emitter instead of escaping.
                emitter.onError(throwable)
            }
        }
    }

    private class SyncResultHandler(
        private val category: String,
        private val subject: String,
        private val startMillis: Long,
        private val baseCount: Int,
        private val errorCode: Int?,
        private val offset: Int,
        private val items: List<Any?>,
        private val disposables: CompositeDisposable,
        private val presenter: ItemDetailPresenter
    ) : Function1<Pair<List<Int>, String>, Unit> {
        override fun invoke(result: Pair<List<Int>, String>): Unit {
            TimingLogger.logComplete(
                category,
                subject,
                "syncSingleList()",
                startMillis,
                System.currentTimeMillis(),
                baseCount + result.first.sum(),
                errorCode,
                result.second,
                offset + items.size
            )
            if (!disposables.isDisposed()) {
                val action = RefreshItemListAction(presenter)
                val disposable = presenter.wrapAction(action)
                presenter.disposables.add(disposable)
            }
        }
    }
}
