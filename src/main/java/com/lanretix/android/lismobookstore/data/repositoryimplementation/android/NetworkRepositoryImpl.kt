/*
 * Answers network status by passing the Context stored by init to the Context extension functions.
 * Calling either method before init throws, because context is lateinit.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.annotation.SuppressLint
import android.content.Context
import app.repository.NetworkStatus
import app.constant.NetworkType

@SuppressLint("staticFieldLeak")
object NetworkRepositoryImpl: NetworkStatus {

    private lateinit var context : Context

    fun init(context: Context) {
        this.context = context
    }

    override fun isConnected(): Boolean {
        return context.isConnected()
    }

    override fun getNetworkType() : NetworkType {
        return context.getNetworkType()
    }

}
