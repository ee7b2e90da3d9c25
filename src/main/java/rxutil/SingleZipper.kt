package rxutil

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function3

/**
 * 2つまたは3つの Single を結合して、タプル形式の結果を返すユーティリティ。
 * 結果を Pair / Triple で返す薄いラッパーを提供する。
 */
object SingleZipper {

    /**
     * 内部用の結合関数：Pair 用。
     * 2つの結果を `Pair` にまとめる単純な関数。
     */
    object PairZipFunction : BiFunction<Any, Any, Pair<Any, Any>> {
        /**
         * One shared instance with no state, reused by every zipPair call.
         */
        override fun apply(t: Any, u: Any): Pair<Any, Any> {
            return Pair(t, u)
        }
    }

    /**
     * 内部用の結合関数：Triple 用。
     * 3つの結果を `Triple` にまとめる単純な関数。
     */
    object TripleZipFunction : Function3<Any, Any, Any, Triple<Any, Any, Any>> {
        override fun apply(
            t1: Any,
            t2: Any,
            t3: Any
        ): Triple<Any, Any, Any> {
            return Triple(t1, t2, t3)
        }
    }

    /**
     * 2つの Single を結合して Pair として返す。
     *
     * 使用例:
     * ```
     * val single1 = Single.just(1)
     * val single2 = Single.just("A")
     * SingleZipper.zipPair(single1, single2).subscribe { pair -> println(pair) }
     * ```
     *
     * @param s1 1つ目の Single
     * @param s2 2つ目の Single
     * @return (結果1, 結果2) を含む Single<Pair<T, U>>
     */
    fun <T : Any, U : Any> zipPair(
        s1: SingleSource<T>,
        s2: SingleSource<U>
    ): Single<Pair<T, U>> {
        // Generics are erased at run time, so this cast changes only the static type. The function
        // returns both values as received. If either Single fails, the zipped Single fails.
        @Suppress("UNCHECKED_CAST")
        return Single.zip(
            s1,
            s2,
            PairZipFunction as BiFunction<T, U, Pair<T, U>>
        )
    }

    /**
     * 3つの Single を結合して Triple として返す。
     *
     * 使用例:
     * ```
     * val single1 = Single.just(1)
     * val single2 = Single.just("A")
     * val single3 = Single.just(true)
     * SingleZipper.zipTriple(single1, single2, single3).subscribe { triple -> println(triple) }
     * ```
     *
     * @param s1 1つ目の Single
     * @param s2 2つ目の Single
     * @param s3 3つ目の Single
     * @return (結果1, 結果2, 結果3) を含む Single<Triple<T1, T2, T3>>
     */
    fun <T1 : Any, T2 : Any, T3 : Any> zipTriple(
        s1: SingleSource<T1>,
        s2: SingleSource<T2>,
        s3: SingleSource<T3>
    ): Single<Triple<T1, T2, T3>> {
        // As with zipPair, the cast only changes the static type. All three Singles must succeed
        // for the result to succeed.
        @Suppress("UNCHECKED_CAST")
        return Single.zip(
            s1,
            s2,
            s3,
            TripleZipFunction as Function3<T1, T2, T3, Triple<T1, T2, T3>>
        )
    }
}
