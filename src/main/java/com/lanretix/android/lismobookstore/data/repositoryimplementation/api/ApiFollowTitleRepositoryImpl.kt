/*
 * Wraps the publication, book-info and contents-obtain API calls in RxJava Singles for the
 * follow-title feature, passing the shared session id where the API takes a core token.
 * fetchNewPublicationList returns the raw response. fetchNewlyArrivedForFollowItemList reduces
 * that response to AIds, and fetchNewlyArrivedForFollowItemDetail takes such AIds, loads their
 * book info, then queries contents info and filters. Failures end the Single in error with a
 * ServerApiException tagged with a result code, including when getApi() yields no API instance.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.NewPublicationRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetNewPublicationListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

object ApiFollowTitleRepositoryImpl : BaseApiRepository(), NewPublicationRepository {

    override fun fetchNewPublicationList(
        categoryId: String,
        limitDataNum: Int,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetNewPublicationListResponse> {
        // A null getApi() skips the whole chain and falls through to the Single.error at the end.
        return getApi()?.getNewPublicationList(
            coreToken = sessionId,
            categoryId = categoryId,
            limitDataNum = limitDataNum,
            offset = offset,
            firebaseParam = firebaseParam
        )?.map { response ->
            if (!response.isSuccess) {
                // An unsuccessful body is turned into an error here, and that error then also
                // passes through onErrorReturn below.
                throw ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A450)
            } else {
                response
            }
        }?.onErrorReturn {
            // The handler throws instead of returning a value, so any upstream error, including
            // the one raised in map, still fails the Single, now as a ServerApiException coded
            // A450 with the original as cause.
            throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A450, it)
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A450))
    }

    override fun fetchNewlyArrivedForFollowItemList(
        categoryId: String,
        limitDataNum: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<AId>> {
        // This is the same request as fetchNewPublicationList, but offset is not passed, so the
        // API method's default applies.
        return getApi()?.getNewPublicationList(
            coreToken = sessionId,
            categoryId = categoryId,
            limitDataNum = limitDataNum,
            firebaseParam = firebaseParam
        )?.map { response ->
            if (!response.isSuccess) {
                throw ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A450)
            } else {
                val aidList = response.retrievedData?.productList
                // A missing retrievedData, a null productList or an empty one all yield an empty
                // list rather than an error.
                if(aidList.isNullOrEmpty()) {
                    return@map emptyList()
                }
                val list = arrayListOf<AId>()
                // Entries without an aid are skipped, so products with aids "a", null and "b" give
                // [AId("a"), AId("b")].
                for (book in aidList) {
                    book.aid?.also { list.add(AId(it)) }
                }
                list
            }
        }?.onErrorReturn {
            throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A450, it)
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A450))
    }

    override fun fetchNewlyArrivedForFollowItemDetail(
        list: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<ProductItemInfo>> {
        val aidList = list.map { it.value }
        // getBookInfo is sent the raw aid strings and no session token.
        return getApi()?.getBookInfo(
            aidList = aidList,
            firebaseParam = firebaseParam
        )?.flatMap { infoResponse ->
            val bookList = infoResponse.items
            // When book info has no items, the contents-obtain call is never made.
            if (bookList.isNullOrEmpty()) {
                return@flatMap Single.just(emptyList<ProductItemInfo>())
            }

            // Contents info is requested for the full input aid list, not just the items that book
            // info returned.
            getApi()?.getContentsObtainActual(
                coreToken = sessionId,
                aid = aidList,
                firebaseParam = firebaseParam
            )?.flatMap { contentResponse ->
                if(contentResponse.isSuccess) {
                    Single.just(filterFollowItemList(bookList, contentResponse))
                } else {
                    // An unsuccessful contents response fails here, and the A010 handler below
                    // rewraps it.
                    Single.error<List<ProductItemInfo>>(ServerApiException(contentResponse, ResultCodeRepositoryImpl.CORE_APICODE_A010))
                }
            }?.onErrorReturn {
                throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010, it)
            } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010))
        }?.onErrorReturn {
            // Errors from the inner chain, already coded A010, reach this outer handler too and
            // are rewrapped with PRODUCT_APICODE_F01 and an empty GetBookInfoResponse.
            throw ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01, it)
        } ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
    }

    // Keeps only items that have matching contents info, dropping owned or subscribed ones that are not hidden
    private fun filterFollowItemList(
        productItemInfo: List<ProductItemInfo>,
        contentResponse: GetContentsObtainActualResponse
    ): MutableList<ProductItemInfo> {
        // If contentsInfo is null, no item finds a match, so the result is empty.
        val contentsInfo = contentResponse.retrievedData?.contentsInfo
        val followItemList = mutableListOf<ProductItemInfo>()
        productItemInfo.forEach { item ->
            contentsInfo?.firstOrNull {
                it.aid == item.contentInfo?.aid
            }?.also {
                // For example, purchasedFoundFlag "1" with hiddenFlag 0 drops the item, while the
                // same flags with hiddenFlag 1, or no flag equal to "1", keep it.
                if ((it.purchasedFoundFlag == "1" || it.unlimitedFoundFlag == "1" || it.magazineUnlimitedFoundFlag == "1") && it.hiddenFlag == 0) {
                    return@also
                }
                followItemList.add(item)
            }
        }
        return followItemList
    }

}
