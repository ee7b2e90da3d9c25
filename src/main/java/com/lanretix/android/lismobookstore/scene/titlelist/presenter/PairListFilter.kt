/*
 * Keeps only the Pair elements of the zipped results in their original order and drops every other
 * value, including nulls.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

object PairListFilter : Function1<Array<Any?>, List<Any?>> {
    override fun invoke(list: Array<Any?>): List<Any?> {
        val arrayList = arrayListOf<Any?>()
        list.forEach {
            if (it is Pair<*, *>) {
                arrayList.add(it)
            }
        }
        return arrayList
    }
}
