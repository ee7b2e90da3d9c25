package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

interface NonBillingRepository {

    /**
     * aid and collectionId are plain Strings here, not the AId and CollectionId types used
     * elsewhere.
     */
    fun postNonBillingItem(
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<SetNonBillingItem>
}
