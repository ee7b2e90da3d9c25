package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

/**
 * Orders items by the key the selector returns. compareValues puts null keys first, and keys of
 * mismatched types fail at compareTo.
 */
class KeySelectorComparator<T>(private val selector: (T) -> Comparable<*>?) : Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int {
        return compareValues(selector(a) as Comparable<Any>?, selector(b) as Comparable<Any>?)
    }
}
