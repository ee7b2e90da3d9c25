/*
 * Classifies the active network as Wi-Fi, mobile, WiMAX or none, and treats anything but none as
 * connected. From API 23 it reads the transports of the active network's capabilities, checking
 * Wi-Fi before cellular. Older versions use the NetworkInfo type instead.
 */
@file:JvmName("NetworkRepositoryImplKt")

package com.lanretix.android.lismobookstore.data.repositoryimplementation.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.constant.NetworkType

fun Context.getNetworkType() : NetworkType {

    val connectManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var networkType = NetworkType.NONE

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val cap = connectManager.getNetworkCapabilities(connectManager.activeNetwork)
        // A network with neither transport, such as Ethernet, stays NONE, so isConnected reports
        // false for it.
        if (cap != null) {
            if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = NetworkType.WIFI
            } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkType = NetworkType.MOBILE
            }
        }
    } else {
        val info = connectManager.activeNetworkInfo
        // Only a connected network is classified; a network that is still connecting gives NONE.
        // WIMAX can only come from this branch.
        networkType = if (info?.isConnected == true)
            when (info.type) {
                ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                ConnectivityManager.TYPE_WIMAX -> NetworkType.WIMAX
                ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
                else -> NetworkType.NONE
            } else {
            NetworkType.NONE
        }
    }

    return networkType
}

fun Context.isConnected() : Boolean {
    return getNetworkType() != NetworkType.NONE
}
