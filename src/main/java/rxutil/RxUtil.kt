package rxutil

import android.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable

object RxUtil {

    /**
     * Subscribes the singles, at most maxThread at a time, on subscribeScheduler and hands each
     * result to onNext on observeScheduler. With ordered, results come in list order even when a
     * later single finishes first; otherwise as they arrive. The first error stops the rest and
     * goes to onError; onComplete follows the last result. The subscription is added to
     * disposables, so clearing it stops the singles still running.
     *
     * @param callClassName 呼び出し元クラス名（エラーログ用）
     * @param callMethodName 呼び出し元メソッド名（エラーログ用）
     */
    fun <T : Any> subscribeSequentially(
        singles: List<Single<T>>,
        disposables: CompositeDisposable,
        callClassName: String,
        callMethodName: String,
        maxThread: Int,
        ordered: Boolean,
        observeScheduler: Scheduler,
        subscribeScheduler: Scheduler,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        val concurrency = maxThread.coerceAtLeast(1)
        val source = Observable.fromIterable(singles)
        val results = if (ordered) {
            source.concatMapEager({ it.toObservable() }, concurrency, 1)
        } else {
            source.flatMap({ it.toObservable() }, false, concurrency)
        }
        results
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler)
            .subscribe(
                { onNext(it) },
                { error ->
                    Log.w("RxUtil", "$callClassName#$callMethodName() subscribeSequentially failed", error)
                    onError(error)
                },
                { onComplete() }
            )
            .also { disposables.add(it) }
    }
}
