/*
 * Posts an aid together with its collection id, both plain Strings, and returns a
 * SetNonBillingItem in a Single. The call also takes the Firebase event parameters.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface NonBillingRepository {

    fun postNonBillingItem(
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNonBillingItem>
}
