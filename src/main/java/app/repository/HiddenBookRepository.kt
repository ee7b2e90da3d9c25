/*
 * Declares setHiddenBook for either a single AId or a whole CollectionId. Both overloads take a
 * ProcessClass and return Single<SetCoreApiResponse>.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

interface HiddenBookRepository {
    fun setHiddenBook(
        processClass: ApiServiceEntity.ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * The static type of the second argument picks the overload: a CollectionId here, an AId in
     * the one above.
     */
    fun setHiddenBook(
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

}
