/*
 * Returns the input string unchanged, since String already implements CharSequence.
 */
package com.lanretix.android.lismobookstore

object BookInfoToCharSequence: (String) -> CharSequence {

    override fun invoke(text: String): CharSequence {
        return text
    }
}
