/*
 * Decides whether a book item may be opened under its DRM licences, and separately whether its
 * content must be downloaded. isValidLicense first runs a local check
 * (createLicenseCheckObservable) that loads or imports the item's licences, stores their format
 * flags and judges them against the cached licence file through determineLicenseResult. Only
 * StatusOk or LicenseCheckBookInfoExpireValid ends the check there; any other outcome falls
 * through to isValidLicenseByCoreApi, which fetches the user's services, replaces the licence file
 * and judges again. The trial check date preference is written on the API path and read on the
 * local path. checkDownloadStatus compares the server's content update date with the stored
 * download to choose a ValidateResult.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import app.constant.ApiCode
import app.constant.DownloadMode
import app.preference.LastSyncPreferenceKeys
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.constant.ServiceId
import app.constant.VersionId
import app.model.BookItem
import app.model.License
import app.model.LicenseFile
import app.model.Result
import app.model2.FormatType
import app.repository.DrmController
import app.repository.DrmLicenseApi
import app.repository.ItemRepository
import app.repository.LibraryDao
import app.repository.LicenseRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageFileManager
import app.repository.SubscriptionRepository
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class IsValidLicenseUseCase(
    private val fileRepository: StorageFileManager,
    private val itemRepository: ItemRepository,
    private val titleRepository: TitleRepository,
    private val licenseRepository: LicenseRepository,
    private val drmRepository: DrmController,
    private val preferenceRepository: PreferenceStore,
    private val apiUserSubscriptionServiceRepository: SubscriptionRepository,
    private val downloaderAuthorizeRepository: DrmLicenseApi,
    private val downloadRepository: LibraryDao,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Fixed to the PerformanceMonitoringRepositoryImpl object rather than injected;
     * isContainsLicenseFromItemFilePath and isValidLicense wrap their Singles in it under a trace
     * name, while checkDownloadStatus is not traced.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    companion object Entity

    /**
     * Service ids other than the three listed, and null, give null and are dropped by mapNotNull
     * in createLicenseCheckObservable, so formatType only carries flags for these three services.
     */
    private fun toLicenseType(drmServiceId: ServiceId?): FormatType.KdrFmtFlag? = when (drmServiceId) {
        ServiceId.SERVICE_ID_PURCHASED -> FormatType.KdrFmtFlag.NORMAL
        ServiceId.SERVICE_ID_SUBSCRIPTION -> FormatType.KdrFmtFlag.PASS
        ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION -> FormatType.KdrFmtFlag.MAGAZINE_UNLIMITED
        else -> null
    }

    /**
     * The subscription flag wins when both flags are set, so both true gives
     * MEMBER_STATUS_SUBSCRIPTION. Preferences are read anew on each call, so one
     * determineLicenseResult run may read them several times.
     */
    private fun getMemberStatus(): MemberStatus {
        val isSubscriptionMember = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
        val isMagazineMember = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        return when {
            isSubscriptionMember -> MemberStatus.MEMBER_STATUS_SUBSCRIPTION
            isMagazineMember -> MemberStatus.MEMBER_STATUS_MAGAZINE
            else -> MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }


    /**
     * Emits true only when the item found for filePath has a non-null itemId with at least one
     * stored licence; a null itemId gives false without querying licences.
     */
    fun isContainsLicenseFromItemFilePath(filePath: String): Single<Boolean> {
        return performanceMonitoringRepository.monitorSingle("IsValidLicenseUseCase#isContainsLicenseFromItemFilePath") {
            this.itemRepository.queryItemFromFilePath(filePath).map {
                it.itemId?.let { itemId -> licenseRepository.queryLicenseList(ItemId(itemId.toLong())).isNotEmpty() } ?: false
            }
        }
    }

    /**
     * Subscription members reach subscription (unlimited plan) and magazine items, magazine
     * members only magazine items, and others none.
     */
    private fun isItemAccessible(item: BookItem): Boolean = when (getMemberStatus()) {
        MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> item.isUnlimited || item.isMagazineUnlimited
        MemberStatus.MEMBER_STATUS_MAGAZINE -> item.isMagazineUnlimited
        else -> false
    }

    /**
     * Both match by containment, not equality. determineLicenseResult tests the magazine check
     * first, so an id that matches both is handled as magazine.
     */
    private fun isMagazineSubscriptionService(serviceId: String) = serviceId.contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value)
    private fun isSubscriptionService(serviceId: String) = serviceId.contains(ServiceId.SERVICE_ID_SUBSCRIPTION.value)

    /**
     * Only StatusOk and LicenseCheckBookInfoExpireValid count as success on the local path, and
     * both carry the licence list that was judged; every other result sends isValidLicense on to
     * the core API.
     */
    sealed class LicenseCheckResult {
        data class StatusOk(
            val licenseList: List<License>
        ) : LicenseCheckResult()

        data class LicenseCheckBookInfoExpireValid(
            val licenseList: List<License>
        ) : LicenseCheckResult()

        data class ConnectionError(
            val resultCode: Int,
            val apiCode: Int,
            val result: String
        ) : LicenseCheckResult()

        object NotLicensed : LicenseCheckResult()
        object AllLicensesValid : LicenseCheckResult()
        object AllLicensesInvalid : LicenseCheckResult()
        object SubscriptionRequired : LicenseCheckResult()
        object MagazineRequired : LicenseCheckResult()
        object SubscriptionAndMagazineRequired : LicenseCheckResult()
        object MagazineCategoryMissing : LicenseCheckResult()
        object ReadingItemReset : LicenseCheckResult()
    }

    fun isValidLicense(item: BookItem): Single<LicenseCheckResult> {
        return performanceMonitoringRepository.monitorSingle("IsValidLicenseUseCase#isValidLicense") {
            // The local check emits a null first element when it did not decide; that null, like
            // any result other than the two successes, takes the else branch to the core API.
            createLicenseCheckObservable(item).flatMap { (licenseCheckResult, licenseList, licenseFile) ->
                when (licenseCheckResult) {
                    is LicenseCheckResult.StatusOk,
                    is LicenseCheckResult.LicenseCheckBookInfoExpireValid -> Single.just(licenseCheckResult)

                    else -> this.isValidLicenseByCoreApi(item, licenseList, licenseFile)
                }
            }
        }
    }


    private fun isValidLicenseByCoreApi(
        item: BookItem,
        licenseList: List<License>,
        licenseFile: LicenseFile?
    ): Single<LicenseCheckResult> {
        // Tags firebaseParam with this class and method before the request; the same object is
        // then passed into the subscription call.
        firebaseParam.setCallMethod("IsValidLicenseUseCase", "isValidLicenseByCoreApi", 130)
        return this.apiUserSubscriptionServiceRepository.fetchUserSubscriptionService(
            magazineFlag = ApiServiceEntity.MagazineFlag.TARGET, firebaseParam = firebaseParam
        ).map { res ->
            when (res) {
                is Result.Ok -> {
                    // A trial user gets the current time stored, others 0; the local check treats
                    // 0 as "no date check", so for a trial user the cached file must also pass
                    // isDateValid.
                    if (res.hasTrial) {
                        preferenceRepository.setPrefLong(
                            LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE, System.currentTimeMillis()
                        )
                    } else {
                        preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE, 0L)
                    }

                    // The server's licence string, with errorCount reset to zero, replaces the
                    // cached file before it is judged, so later local checks read this file.
                    val newLicenseFile = LicenseFile(
                        localDate = System.currentTimeMillis(),
                        errorCount = 0,
                        license = res.licenseString
                    )
                    fileRepository.overwriteLicenseFile(newLicenseFile)

                    // May give any LicenseCheckResult, including NotLicensed or the plan results,
                    // and that result is returned as is.
                    determineLicenseResult(item, licenseList, newLicenseFile)
                }

                is Result.Error -> {
                    // On failure, StatusOk is returned only if a purchased licence exists and the
                    // cached file is usable within its period; subscription-only licence lists
                    // always get ConnectionError with A100.
                    val currentTimeMillis = System.currentTimeMillis()
                    if (licenseList.any { it.licenseType == ServiceId.SERVICE_ID_PURCHASED }) {
                        if (licenseFile != null && licenseFile.isUsableWithinPeriod(currentTimeMillis)) {
                            return@map LicenseCheckResult.StatusOk(licenseList = licenseList)
                        }
                    }
                    /* Error */
                    return@map LicenseCheckResult.ConnectionError(
                        resultCode = res.errorCode,
                        apiCode = ApiCode.CORE_APICODE_A100.value,
                        result = res.result
                    )
                }
            }
        }
    }


    // Checks the licenses locally; a null result means the core API has to be asked.
    private fun createLicenseCheckObservable(item: BookItem): Single<Triple<LicenseCheckResult?, List<License>, LicenseFile?>> {
        // The body runs on the subscribing thread, doing DB, DRM and file work there; an exception
        // thrown inside reaches the subscriber as an error.
        return Single.create<Triple<LicenseCheckResult?, List<License>, LicenseFile?>> { emitter ->
            var licenseList = licenseRepository.queryLicenseList(item.itemId)

            // Licences are imported from DRM only when none are stored and the item has a file
            // path; the row id returned by the insert is used to query them back.
            if (licenseList.isEmpty() && item.filePath.isNotEmpty()) {
                val licenseRowId = licenseRepository.insertLicenseList(drmRepository.getLicenseList(item))
                licenseList = licenseRepository.queryLicenseList(licenseRowId)
            }

            // formatType is rebuilt from every licence and saved; with an empty list the item's
            // stored formatType stays as it was.
            if (licenseList.isNotEmpty()) {
                item.formatType = FormatType(licenseList.mapNotNull { toLicenseType(it.licenseType) })
                itemRepository.updateKdrFmtType(item.itemId, item.formatType)
            }

            val licenseFile = fileRepository.getLicenseFile()

            if (licenseFile != null) {
                val hasTrialCheckDate = preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE)
                val currentTime = System.currentTimeMillis()

                // The cached file is used only if it is usable now and either no trial date is
                // stored (0) or its date is valid; otherwise the API decides.
                if (licenseFile.isUsableAt(currentTime) && (hasTrialCheckDate == 0L || licenseFile.isDateValid(currentTime))) {
                    // Each local check that passes this gate and finds the file not expired raises
                    // its error count and writes it back before judging.
                    if (!licenseFile.isExpired(currentTime)) {
                        licenseFile.incrementErrorCount()
                        fileRepository.overwriteLicenseFile(licenseFile)
                    }

                    val result = determineLicenseResult(item, licenseList, licenseFile)

                    // Failure results are dropped here and replaced by null, so the core API is
                    // asked instead of failing locally.
                    when (result) {
                        is LicenseCheckResult.StatusOk,
                        is LicenseCheckResult.LicenseCheckBookInfoExpireValid -> emitter.onSuccess(Triple(result, licenseList, licenseFile))
                        else -> emitter.onSuccess(Triple(null, licenseList, licenseFile))
                    }
                } else {
                    emitter.onSuccess(Triple(null, licenseList, licenseFile))
                }
            } else {
                emitter.onSuccess(Triple(null, licenseList, licenseFile))
            }
        }
    }


    /**
     * An empty licence list counts as AllLicensesValid. Each service id is split on "_": token 1
     * is the version and token 2 the service. For example "x_2_abc" gives version 2 and service
     * "abc". Ids with fewer than three tokens are skipped.
     */
    private fun determineLicenseResult(item: BookItem, licenseList: List<License>, licenseFile: LicenseFile): LicenseCheckResult {
        if (licenseList.isEmpty()) {
            return LicenseCheckResult.AllLicensesValid
        }

        var invalidCount = 0
        var isOkSubscription = false
        var isOkMagazine = false

        for (license in licenseList) {
            val serviceIdTokens = license.serviceId.split("_")
            if (serviceIdTokens.size < 3) {
                continue
            }

            val censoredServiceId = serviceIdTokens[2]

            // A licence is valid when its version is at most the supported version for its kind; a
            // non-numeric version throws NumberFormatException and counts as invalid. The plan
            // flags are set only by valid licences that are within their period.
            val isValid = try {
                val license_version = serviceIdTokens[1].toInt()

                when {
                    isMagazineSubscriptionService(censoredServiceId) -> {
                        if (license_version > VersionId.VERSION_ID_MAGAZINE.value) {
                            false
                        } else {
                            if (license.isWithinValidPeriod()) {
                                isOkMagazine = true
                            }
                            true
                        }
                    }

                    else -> {
                        if (license_version > VersionId.VERSION_ID.value) {
                            false
                        } else {
                            if (isSubscriptionService(censoredServiceId) && license.isWithinValidPeriod()) {
                                isOkSubscription = true
                            }
                            true
                        }
                    }
                }
            } catch (e: NumberFormatException) {
                false
            }

            // Skipped ids are not counted, so with three licences, one skipped and two invalid,
            // invalidCount is 2, not 3, and the result is not AllLicensesInvalid.
            if (!isValid) {
                ++invalidCount
                continue
            }

            // Only a licence whose service appears in the licence file can end the loop early;
            // isOkSubscription may already be set by earlier licences.
            if (licenseFile.hasService(censoredServiceId)) {
                if (license.isWithinValidPeriod()) {
                    // A magazine-only member with an in-period subscription licence does not get
                    // StatusOk; the loop goes on to the final decision below.
                    if (!isOkSubscription || getMemberStatus() != MemberStatus.MEMBER_STATUS_MAGAZINE) {
                        return LicenseCheckResult.StatusOk(licenseList = licenseList)
                    }
                } else if (isItemAccessible(item)) {
                    // An expired licence of an item the member's plan covers: while the item is
                    // still offered in the plan, the book info decides.
                    if (license.hasStarted()) {
                        if (item.isAvailable) {
                            return LicenseCheckResult.LicenseCheckBookInfoExpireValid(licenseList = licenseList)
                        }
                    }
                } else {
                    // An expired licence of a bought (not plan, not free) item that is still owned:
                    // the book info decides.
                    if (!item.isUnlimited && !item.isMagazineUnlimited && item.price != 0 && license.hasStarted() && !item.isUnPurchased) {
                        return LicenseCheckResult.LicenseCheckBookInfoExpireValid(licenseList = licenseList)
                    }
                }
            }
        }

        // The order matters: all invalid is checked first, then both plan flags, then the
        // magazine-member case, then each plan flag alone.
        return when {
            invalidCount == licenseList.size -> LicenseCheckResult.AllLicensesInvalid
            isOkSubscription && isOkMagazine -> LicenseCheckResult.SubscriptionAndMagazineRequired
            isOkSubscription && getMemberStatus() == MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                val title = try {
                    // blockingGet blocks the current thread; any exception yields a null title,
                    // which leads to MagazineCategoryMissing.
                    titleRepository.queryCollectionMatchTitle(item.collectionId.value).blockingGet()
                } catch (e: Exception) {
                    null
                }
                if (title?.magazineCategoryId.isNullOrEmpty()) {
                    LicenseCheckResult.MagazineCategoryMissing
                } else {
                    // As a side effect, the viewing reading item id preference is set to -1 before
                    // ReadingItemReset is returned.
                    preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, -1)
                    LicenseCheckResult.ReadingItemReset
                }
            }

            isOkSubscription -> LicenseCheckResult.SubscriptionRequired
            isOkMagazine -> LicenseCheckResult.MagazineRequired
            else -> LicenseCheckResult.NotLicensed
        }
    }

    fun checkDownloadStatus(item: BookItem): Single<ValidateResult> {
        // Asks for full, non-sample content for the item's aid under this device's DRM id; failure
        // or empty mbbs gives ConnectionError with A040.
        return downloaderAuthorizeRepository.getDownloadContentsSrvcDrmid(
            aid = item.aid.value,
            deviceId = drmRepository.getDrmManagerDeviceId(),
            isSample = false,
            shouldDownloadTrace = false,
            firebaseParam = firebaseParam
        ).map {
            val mbbs = it.mbbs
            if (!it.isSuccess || mbbs.isNullOrEmpty()) {
                return@map ValidateResult.ConnectionError(
                    apiCode = ApiCode.CORE_APICODE_A040.value, result = it.result
                )
            }
            val contentUpdateDate = drmRepository.getContentUpdateDate(mbbs)
            // Only the first element of the returned pair is used; DOWNLOAD or CONTENTS_UPDATE
            // means the stored content is missing or older than the server's.
            val currentDownloadMode = downloadRepository.isNeedDownload(
                itemId = item.itemId, mbbsUpdateString = contentUpdateDate
            ).first
            val isDlRequired =
                currentDownloadMode == DownloadMode.DOWNLOAD || currentDownloadMode == DownloadMode.CONTENTS_UPDATE

            if (isDlRequired) {
                // An item already in the download list needs no new download and ends the check.
                // Otherwise readiness (the Wi-Fi only setting against the network) decides between
                // DownloadUnavailable and DownloadRequired.
                val isDlCompleted = DownloadUseCase.DownloadHelper.isDownloadContains(item.aid).subscribeOn(Schedulers.io()).blockingGet()
                if (isDlCompleted) return@map ValidateResult.DownloadCompleted
            }
            if (isDlRequired && !DownloadUseCase.DownloadHelper.isDownloadableWiFi().blockingGet()) return@map ValidateResult.DownloadUnavailable
            if (isDlRequired) return@map ValidateResult.DownloadRequired
            // Ready is reached only when no download is needed, and the reading item id preference
            // is reset to -1 first.
            preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, -1)
            return@map ValidateResult.Ready
        }.onErrorReturn {
            if (it is ServerApiException) {
                ValidateResult.ConnectionError(it.apiCode, it.result)
            } else {
                ValidateResult.ConnectionError(ApiCode.CORE_APICODE_A040.value, "")
            }
        }
    }

    sealed class ValidateResult {
        object Ready : ValidateResult()
        object DownloadCompleted : ValidateResult()
        object DownloadRequired : ValidateResult()
        object DownloadUnavailable : ValidateResult()
        data class ConnectionError(val apiCode: Int, val result: String) : ValidateResult()
    }
}
