/*
 * Fetches the server read status for a file id, unwrapping its value and passing the use case's
 * shared firebaseParam to the repository.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.SingleSource

class ReadStatusFetcher(
    private val useCase: GetReadEndPageUseCase
) : Function1<AId, SingleSource<out GetReadStatusResponse>> {
    override fun invoke(fileId: AId): SingleSource<out GetReadStatusResponse> {
        return useCase.repository.getReadStatus(fileId.value, useCase.firebaseParam)
    }
}
