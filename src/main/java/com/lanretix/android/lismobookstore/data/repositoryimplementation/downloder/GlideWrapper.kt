/*
 * Abstraction over Glide that returns a drawable request builder for a URI string.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestBuilder

interface GlideWrapper {
    fun load(uri: String): RequestBuilder<Drawable>
}
