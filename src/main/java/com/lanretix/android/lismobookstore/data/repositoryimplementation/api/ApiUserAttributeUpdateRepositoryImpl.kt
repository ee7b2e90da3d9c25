package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.SafeSearchApi
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import ic.a_2
import jb.b_2
import jb.v_2

object ApiUserAttributeUpdateRepositoryImpl : BaseApiRepository(), SafeSearchApi {
    override fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<GetUserAttributeResponse> {

        return v_2.e { emitter ->
            getApi()?.getUserAttribute(getSessionId(), ApiServiceEntity.UserInfoType.SAFE_SEARCH, firebaseParam)
                ?.w(a_2.c())
                ?.q(a_2.c())
                ?.u({
                    // parseInfo runs before the response is emitted, so receivers get the parsed
                    // safe-search info. When retrievedData is null, the response is emitted
                    // unparsed.
                    it.retrievedData?.parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_SAFE_SEARCH)
                    emitter.b(it)
                }, {
                    // The failure is passed into the exception with the same code as the no-API
                    // case.
                    emitter.c(ServerApiException(CoreApiResponse(), 90112, it))
                })
                ?:emitter.c(ServerApiException(CoreApiResponse(), 90112))
        }
    }

    override fun postSafeSearchSetting(
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): b_2 {
        // A response that is not isSuccess is wrapped, with that response, in a
        // ServerApiException. With no API, a ServerApiException wrapping an empty CoreApiResponse
        // is used instead, with the same code.
        return getApi()?.setUserAttribute(
            sessionId = getSessionId(),
            userInfoType = ApiServiceEntity.UserInfoType.SAFE_SEARCH,
            safeSearchStatus = userAttribute,
            firebaseParam = firebaseParam)?.k { postAttributeResponse ->
            b_2.k { emitter ->
                if (postAttributeResponse.isSuccess()) {
                    emitter.a()
                } else {
                    emitter.c(ServerApiException(postAttributeResponse, 94208))
                }
            }
        } ?: b_2.p(ServerApiException(CoreApiResponse(), 94208))
    }
}
