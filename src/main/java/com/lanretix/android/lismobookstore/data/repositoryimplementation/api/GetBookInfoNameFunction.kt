/*
 * Returns the given string itself, only widened to the CharSequence type.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

internal object GetBookInfoNameFunction : (String) -> CharSequence {

    override fun invoke(value: String): CharSequence {
        return value
    }
}
