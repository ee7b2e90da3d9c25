package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetPointResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * Unlike the core calls, this uses the Bef client with a JSON converter and the caller's
 * headerPoint instead of impl.header. It also applies no result-code replacement.
 */
class PointCall(
    private val impl: ServerApiRepositoryImpl,
    private val timeout: Long,
    private val scriptName: String,
    private val headerPoint: HashMap<String, String>,
    private val requestBody: RequestBody
) : Function0<Single<GetPointResponse>> {
    override fun invoke(): Single<GetPointResponse> {
        val retrofitService = impl.buildRetrofitForBef(
            timeout,
            RetrofitBaseService.ConverterType.JSON
        )
        return retrofitService.getPointResponse(
            scriptName,
            headerPoint,
            requestBody
        )
    }
}
