/*
 * Wraps the user subscription service API call in three RxJava Single reads, each sending the
 * inherited sessionId. They reshape the returned store service entries into a short list of
 * service id kinds, a Result with a comma-joined license string and trial flag, or a member status
 * paired with a trial flag. Each entry is classified by the third underscore-separated part of its
 * store service id. When the response holds no purchased entry, a default purchased id or entry is
 * supplied. When getApi() yields null, each read fails or emits an error result.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserSubscriptionServiceResponse.RetrievedData.StoreServiceInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import app.model.Result
import io.reactivex.rxjava3.core.Single
import app.constant.MemberStatus
import app.constant.ResponseCode
import app.constant.ServiceId
import app.constant.VersionId
import app.repository.SubscriptionRepository
import java.util.regex.Pattern

object ApiUserSubscriptionServiceRepositoryImpl : BaseApiRepository(), SubscriptionRepository {
    /**
     * Built so that, split on "_", its third part is ServiceId.SERVICE_ID_PURCHASED.id, provided
     * the version text holds no underscore; this lets hasPurchasedServiceId recognise the added
     * default entry.
     */
    val STORE_SERVICE_ID_DEFAULT = "0021_${VersionId.VERSION_ID.version}_${ServiceId.SERVICE_ID_PURCHASED.id}"

    private const val TRIAL_FLG_DEFAULT = 0

    /**
     * Always requests with MagazineFlag.TARGET. A response that is not a success, or a null API,
     * becomes a ServerApiException with code 40960; transport errors pass through unchanged.
     */
    override fun fetchUserSubscription(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<String>> = getApi()?.getUserSubscriptionService(
        coreToken = sessionId,
        magazineFlg = ApiServiceEntity.MagazineFlag.TARGET,
        firebaseParam = firebaseParam
    )?.flatMap {
        if (it.isSuccess) Single.just(
            parseSubscription(
                result = it.result,
                serviceIdList = it.retrievedData?.storeServiceInfo?.map { it.storeServiceid }
            )
        )
        else Single.error(ServerApiException(it, 40960))
    } ?: Single.error(ServerApiException(CoreApiResponse(), 40960))

    /**
     * Never fails as a stream. A non-OK result code, any upstream error and a null API all become
     * Result.Error values, so callers only need to branch on the Result.
     */
    override fun fetchUserSubscriptionService(
        magazineFlag: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Result> = getApi()?.getUserSubscriptionService(
        coreToken = sessionId,
        magazineFlg = magazineFlag,
        firebaseParam = firebaseParam
    )?.map {
        if (it.resultCode == ResponseCode.STATUS_OK.code) {
            // Copies the entries into a mutable list so a default purchased entry can be appended
            // without changing the response object.
            var storeServiceIdList = ArrayList(it.retrievedData?.storeServiceInfo ?: emptyList())
            if (!storeServiceIdList.hasPurchasedServiceId()) {
                storeServiceIdList.addPurchasedServiceId()
            }
            // Joins non-null ids with commas and skips null ones; for example, entries "a_b_c",
            // null and "d_e_f" give "a_b_c,d_e_f".
            val storeServiceInfoStringBuilder = StringBuilder()
            storeServiceIdList.forEach {
                it.storeServiceid?.let {
                    if (storeServiceInfoStringBuilder.isNotEmpty()) {
                        storeServiceInfoStringBuilder.append(",")
                    }
                    storeServiceInfoStringBuilder.append(it)
                }
            }
            Result.Ok(
                hasTrial = storeServiceIdList.any { it.isValidTrialServiceInfo() },
                licenseString = storeServiceInfoStringBuilder.toString()
            )

        } else {
            // The server's own result code and result text are kept for the caller.
            Result.Error(errorCode = it.resultCode, result = it.result)
        }
    }?.onErrorReturn {
        // Any upstream error, such as a network failure, is mapped to NO_RESPONSE with the
        // throwable attached.
        Result.Error(errorCode = ResponseCode.NO_RESPONSE.code, throwable = it)
    } ?: Single.just(
        Result.Error(
            errorCode = ResponseCode.NO_RESPONSE.code,
            throwable = ServerApiException(
                coreApiResponse = CoreApiResponse(),
                apiCode = 40960
            )
        )
    )

    /**
     * Unlike the other two reads, this one lets upstream errors propagate. A subscription entry
     * takes precedence over a magazine entry, and with neither the result is (NONE_SUBSCRIPTION,
     * false).
     */
    fun fetchUserSubscription(
        magazineFlag: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<MemberStatus, Boolean>> {
        return getApi()?.getUserSubscriptionService(
            coreToken = sessionId,
            magazineFlg = magazineFlag,
            firebaseParam = firebaseParam
        )?.map {
            val subscriptionInfoList = it.retrievedData?.storeServiceInfo
            val pattern = Pattern.compile("_")
            val subscriptionService = subscriptionInfoList?.firstOrNull {
                val storeServiceId = it.storeServiceid ?: return@firstOrNull false
                val list = storeServiceId.split(pattern)
                // Elvis binds tighter than >=, so this reads (size ?: 0) >= 3; the size check
                // keeps list[2] from throwing on ids with fewer than three parts.
                list?.size ?: 0 >= 3 && list[2].contains("subscription")
            }
            val magazineService = subscriptionInfoList?.firstOrNull {
                val storeServiceId = it.storeServiceid ?: return@firstOrNull false
                val list = storeServiceId.split(pattern)
                list?.size ?: 0 >= 3 && list[2].contains("magazinesubscription")
            }
            when {
                // The boolean is whatever the matched entry's isTrial() returns.
                subscriptionService != null -> Pair(
                    MemberStatus.MEMBER_STATUS_SUBSCRIPTION,
                    subscriptionService.isTrial()
                )

                magazineService != null -> Pair(
                    MemberStatus.MEMBER_STATUS_MAGAZINE,
                    magazineService.isTrial()
                )

                else -> Pair(MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION, false)
            }
        } ?: Single.error(ServerApiException(CoreApiResponse(), 40960))
    }

    /**
     * Only the result "S00001" yields ids; any other result, including null, gives an empty list.
     * Prefixes are tested in the order magazine, subscription, purchased, so an id matching
     * several counts under the first. Each kind is added at most once. A null or empty id list
     * yields just the purchased id, while a non-empty list with no matches yields an empty list.
     */
    private fun parseSubscription(result: String?, serviceIdList: List<String?>?): List<String> = when (result) {
        "S00001" -> ArrayList<String>().apply {
            if (!serviceIdList.isNullOrEmpty()) {
                for (serviceId in serviceIdList) {
                    val storeServiceId = serviceId?.split("_")?.getOrNull(2)
                    when {
                        storeServiceId?.startsWith(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.id) == true -> {
                            if (!contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.id)) {
                                add(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.id)
                            }
                        }
                        storeServiceId?.startsWith(ServiceId.SERVICE_ID_SUBSCRIPTION.id) == true -> {
                            if (!contains(ServiceId.SERVICE_ID_SUBSCRIPTION.id)) {
                                add(ServiceId.SERVICE_ID_SUBSCRIPTION.id)
                            }
                        }
                        storeServiceId?.startsWith(ServiceId.SERVICE_ID_PURCHASED.id) == true -> {
                            if (!contains(ServiceId.SERVICE_ID_PURCHASED.id)) {
                                add(ServiceId.SERVICE_ID_PURCHASED.id)
                            }
                        }
                    }
                    // Once two distinct kinds are collected, the remaining ids are ignored.
                    if (this.size >= 2) {
                        // 最大で2つとする。
                        break
                    }
                }
            } else {
                // serviceIdList.isNullOrEmpty()
                add(ServiceId.SERVICE_ID_PURCHASED.id)
            }
        }

        else -> emptyList()
    }

    /**
     * Uses contains rather than the startsWith test in parseSubscription. Null ids and ids with
     * fewer than three parts are skipped, and the first match returns immediately.
     */
    private fun MutableList<StoreServiceInfo>.hasPurchasedServiceId(): Boolean {
        forEach { service ->
            val serviceSub = service.storeServiceid?.split("_")?.getOrNull(2)
            if (serviceSub?.contains(ServiceId.SERVICE_ID_PURCHASED.id) == true) {
                return true
            }
        }
        return false
    }

    /**
     * The appended entry uses STORE_SERVICE_ID_DEFAULT with TRIAL_FLG_DEFAULT, so it also takes
     * part in the hasTrial check.
     */
    private fun MutableList<StoreServiceInfo>.addPurchasedServiceId() {
        add(
            StoreServiceInfo(
                storeServiceid = STORE_SERVICE_ID_DEFAULT,
                trialFlg = TRIAL_FLG_DEFAULT
            )
        )
    }
}
