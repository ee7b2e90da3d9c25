/*
 * Deferred suggest request. Each invoke asks the repository for a Bef Retrofit service with the
 * given timeout and a JSON converter. It then calls getSuggestResponse with the script name, the
 * repository's current header, and queryData as options.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSuggestResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import io.reactivex.rxjava3.core.Single

internal class GetSuggestCall(
    private val repository: ServerApiRepositoryImpl,
    private val timeout: Long,
    private val scriptName: String,
    private val queryData: HashMap<String, String>
) : () -> Single<GetSuggestResponse> {
    override fun invoke(): Single<GetSuggestResponse> {
        return repository.buildRetrofitForBef(timeout, RetrofitBaseService.ConverterType.JSON).
            getSuggestResponse(
                scriptName = scriptName,
                header = repository.header,
                options = queryData
            )
    }
}
