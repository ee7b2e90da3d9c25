package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import jb.z_2

class ReadStatusFetcher(
    private val useCase: GetReadEndPageUseCase
) : Function1<AId, z_2<out GetReadStatusResponse>> {
    override fun invoke(fileId: AId): z_2<out GetReadStatusResponse> {
        // Passes the raw value of the AId to the server read-status query, along with
        // firebaseParam.
        return useCase.repository.getReadStatus(fileId.value, useCase.firebaseParam)
    }
}
