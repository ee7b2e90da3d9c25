package app.repository

import app.constant.NetworkType

/**
 * Connection state and network type are queried through two separate calls.
 */
interface NetworkStatus {

    /**
     * networkの接続状態を取得
     */
    fun isConnected(): Boolean
    /**
     * networkのタイプを取得
     */
    fun getNetworkType(): NetworkType
}

/** NetworkStatus under the name its callers use. */
typealias NetworkRepository = NetworkStatus
