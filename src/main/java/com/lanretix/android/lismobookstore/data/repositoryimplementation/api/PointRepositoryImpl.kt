/*
 * Fetches the user's usable au ID point balance from the server as a Single<Int>. fetchPoint
 * requests points with the END_OF_MONTH period kind and isIncludeExpectation set to false. It then
 * flatMaps the response down to the one usable-point field, and a missing field becomes an error.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.repository.PointRepository

object PointRepositoryImpl : BaseApiRepository(), PointRepository {

    override fun fetchPoint(
        auOneToken: String,
        invalidPeriod: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Int> {
        // When api is null no request is made and a ServerApiException with apiCode 1581056 is
        // returned.
        return api?.getPoint(
            auOneToken = auOneToken,
            invalidPeriod = invalidPeriod,
            invalidPeriodKbn = ApiServiceEntity.PointPeriod.END_OF_MONTH,
            isIncludeExpectation = false,
            firebaseParam = firebaseParam
        )?.flatMap {
            // The point value arrives as a string and only becomes an Int here; for example,
            // "1200" is emitted as 1200.
            val useableAuIdPoint = it.pointIf?.processResult?.useableAuIdPoint
            if (it.pointIf?.processResult != null && useableAuIdPoint != null) {
                // a point value that is not a number is reported as -1
                Single.just(useableAuIdPoint.toIntOrNull() ?: -1)
            } else {
                // Unlike the null-api case, a response without processResult or without the point
                // value fails with a plain Throwable "no data", not a ServerApiException.
                Single.error(Throwable("no data"))
            }
        } ?: Single.error(
            ServerApiException(
                apiCode = 1581056
            )
        )
    }
}
