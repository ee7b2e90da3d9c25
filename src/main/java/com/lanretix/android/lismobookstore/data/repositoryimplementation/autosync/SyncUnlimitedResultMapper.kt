package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import jb.v_2
import jb.z_2

internal object SyncUnlimitedResultMapper :
    Function1<GetUnlimitedResultResponse, z_2<out GetUnlimitedResultResponse>> {
    /**
     * Successful responses pass through unchanged; any other response becomes a failure wrapping
     * ServerApiException with code 49152.
     */
    override fun invoke(response: GetUnlimitedResultResponse): z_2<out GetUnlimitedResultResponse> = if (response.isSuccess)
        v_2.o(response) else
        v_2.h(ServerApiException(response, 49152))
}
