/*
 * Declares reads of Android string, string-array and integer resources by id, with a formatted
 * variant of getString.
 */
package app.repository

import androidx.annotation.ArrayRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes

/**
 * Resourceを読み込むためのクラス
 */
interface ResourceProvider {
    fun getString(@StringRes id: Int): String
    fun getString(@StringRes id: Int, vararg any: Any?): String
    fun getStringArray(@ArrayRes id: Int): List<String>
    /**
     * Returns Int?, so callers must handle null.
     */
    fun getInteger(@IntegerRes id: Int): Int?
}

/** ResourceProvider under the name its callers use. */
typealias AppResourceRepository = ResourceProvider
