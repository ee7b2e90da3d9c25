package rxutil

import io.reactivex.rxjava3.core.Observable

/**
 * Iterable<T> を Observable<T> に変換する拡張関数。
 *
 * 例:
 * val list = listOf(1, 2, 3)
 * list.toObservable().subscribe { println(it) }
 *
 * @return 元のリストの要素を順番に流す Observable
 */
fun <T : Any> Iterable<T>.toObservable(): Observable<T> =
    Observable.fromIterable(this)
