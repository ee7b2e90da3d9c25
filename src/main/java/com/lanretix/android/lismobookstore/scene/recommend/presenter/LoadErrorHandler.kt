/*
 * Handles a failed load for one recommend entry. It marks network and server failures as errors,
 * shows the entry with no search criteria, and counts it as loaded.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import android.accounts.NetworkErrorException
import app.recommend.ContentKinds
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import java.net.ConnectException
import java.net.UnknownHostException

class LoadErrorHandler(
    private val infos: List<ContentKinds.RecommendInfo>,
    private val index: Int,
    private val presenter: RecommendPresenter
) : Function1<Throwable, Unit> {
    override fun invoke(value: Throwable) {
        when (value) {
            is NetworkErrorException, is ConnectException, is UnknownHostException, is ServerApiException -> {
                infos[index].isError = true
            }
            else -> {
                // Other exceptions count as errors only when their direct cause is an
                // UnknownHostException; otherwise isError keeps its prior value.
                if (value.cause is UnknownHostException) {
                    infos[index].isError = true
                }
            }
        }

        presenter.fragment.showSearchCriteria(infos[index], null)
        presenter.incrementLoadedCount()
    }
}
