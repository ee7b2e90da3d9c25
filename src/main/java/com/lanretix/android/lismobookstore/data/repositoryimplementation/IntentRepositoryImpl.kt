/*
 * Builds Intents from one Context stored by init, which must be called before either factory
 * method.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.repository.IntentFactory

/**
 * メモリリークが起きないように注意
 * ActivityのcontextをこのRepositoryに直接渡してはいけない
 */
@SuppressLint("staticFieldLeak")
internal object IntentRepositoryImpl : IntentFactory {

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        IntentRepositoryImpl.context = context
    }

    override fun createIntentAndSetClass(targetClass: Class<*>): Intent {
        return Intent(context, targetClass)
    }

    override fun setDataWithPackageName(intent: Intent, uriHost: String) {
        // uriHost is joined directly to the package name, so it must carry its own separator:
        // "package:" with "com.example.app" gives "package:com.example.app".
        intent.data = Uri.parse("$uriHost${context.packageName}")
    }
}
