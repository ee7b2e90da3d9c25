package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetHiddenBookResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * Reads the books the user hid on the server, a page at a time.
 */
interface GetHiddenBookRepository {
    fun getHiddenBook(
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHiddenBookResponse>
}
