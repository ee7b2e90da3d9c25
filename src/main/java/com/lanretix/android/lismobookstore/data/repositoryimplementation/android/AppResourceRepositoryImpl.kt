/*
 * Keeps one Context, set by init, and answers resource lookups from it: drawables, colors,
 * dimensions, strings, formatted strings, string arrays and integers. Before init, each lookup
 * falls back instead: the nullable getters give null, strings give empty text, and arrays give an
 * empty list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.repository.ResourceProvider

object AppResourceRepositoryImpl : ResourceProvider {

    private var context : Context? = null

    fun init(context: Context) {
        this.context = context
    }

    fun getDrawable(@DrawableRes id:Int) = context?.let { ContextCompat.getDrawable(it, id) }

    fun getColor(@ColorRes id:Int) = context?.let { ContextCompat.getColor(it, id) }

    fun getDimension(@DimenRes id: Int) = context?.resources?.getDimension(id)

    // Without a context (before init) the texts are empty.
    override fun getString(@StringRes id: Int): String {
        return context?.getString(id) ?: ""
    }

    override fun getString(@StringRes id: Int, vararg any: Any?): String {
        // The vararg is spread so that each value fills one format placeholder of the string, in
        // order.
        return context?.resources?.getString(id, *any) ?: ""
    }

    override fun getStringArray(@ArrayRes id: Int): List<String> {
        // The resource array is wrapped as a fixed-size list; without a context the list is
        // empty.
        return context?.resources?.getStringArray(id)?.asList() ?: emptyList()
    }

    /**
     * This gives null only before init. After init, an id that names no integer resource makes
     * Resources throw instead of returning null.
     */
    override fun getInteger(id: Int): Int? {
        return context?.resources?.getInteger(id)
    }
}
