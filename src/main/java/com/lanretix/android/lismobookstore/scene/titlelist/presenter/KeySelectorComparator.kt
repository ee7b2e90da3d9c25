/*
 * Orders items by the key that the selector returns, and null keys sort first.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

class KeySelectorComparator<T>(
    private val selector: Function1<T, Comparable<*>?>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(selector(o1), selector(o2))
    }
}
