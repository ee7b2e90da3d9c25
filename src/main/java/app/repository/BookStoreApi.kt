/*
 * Declares the remote calls that the app's repository code makes against the bookstore service.
 * Every call except getFontFile returns an RxJava Single, which emits one typed response or an
 * error; getFontFile returns a Completable. Every call takes a
 * FirebaseEventParameterRepositoryImpl as its last argument. Most calls also take a coreToken
 * first, but getCoreToken and getCoreTokenAutoLogin take an auoneToken instead. Request options
 * are passed as flag types from ApiServiceEntity, and each call answers with its own response
 * class.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.AdultFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ContentsPlayHistory
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.CourseType
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.DataClass
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.EventType
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.GetFontProgressListener
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.MagazineFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.NoticeApprovalFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.NoticeKindFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.PointPeriod
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ProcessClass
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ProcessClass2
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.RankingTerm
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.RankingUnlimitedFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ReadEndPage
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.SampleFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.SearchQueryParameter
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ShelfListParameter
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.SortOrder
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.UserInfoType
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookMarkResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBpasSortTagCategoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionAidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetFollowCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetHiddenBookResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetHighlightResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetNewPublicationListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPointResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRankingResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusArrayResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRegistTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReleaseTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSaleListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetStarInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSuggestResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTerminalListDrmidAplResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTimelineResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserSubscriptionServiceResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNoticeDeviceResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetReleaseTerminalOverlapDrmid
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.util.Date

/**
 * Defaults written here apply when calling through this interface type, because Kotlin forbids an
 * overriding implementation from restating them. firebaseParam comes last and has no default, so a
 * caller that skips any defaulted argument must pass firebaseParam by name.
 */
interface BookStoreApi {
    /**
     * noticeDeviceId is nullable but has no default, so a caller without one passes null
     * explicitly. The result is SetNoticeDeviceResponse, not the SetCoreApiResponse that most set
     * calls here return.
     */
    fun setNoticeDevice(
        coreToken: String,
        fcmToken: String,
        noticeDeviceId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNoticeDeviceResponse>

    /**
     * Unlike in setNoticeDevice, noticeDeviceId is required here. noticeKind and approvalFlag are
     * flag types, so only their defined values can be passed.
     */
    fun setNoticeApproval(
        coreToken: String,
        noticeDeviceId: String,
        noticeKind: NoticeKindFlag,
        approvalFlag: NoticeApprovalFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * Only targetDateFrom is required besides the token. For example, getTimeline(token, from,
     * firebaseParam = p) leaves targetDateTo, eventType, limitDataNum and offset all null.
     */
    fun getTimeline(
        coreToken: String,
        targetDateFrom: Date,
        targetDateTo: Date? = null,
        eventType: EventType? = null,
        limitDataNum: Int? = null,
        offset: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTimelineResponse>

    /**
     * Takes an auoneToken rather than a coreToken. getCoreTokenAutoLogin has the same parameters
     * and response type, so the signature alone does not tell the two apart; the caller chooses by
     * method name.
     */
    fun getCoreToken(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse>

    fun getCoreTokenAutoLogin(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse>

    /**
     * bookshelfId and updateDate both default to null, so getBookShelfList(token, firebaseParam =
     * p) passes neither filter.
     */
    fun getBookShelfList(
        coreToken: String,
        bookshelfId: String? = null,
        updateDate: Date? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfListResponse>

    /**
     * The limitDataNum and offset pair recurs across this interface. Here both default to null;
     * getHighlight, getBookMark and getHiddenBook have no defaults for them.
     */
    fun getSaleList(
        coreToken: String,
        limitDataNum: Int? = null,
        offset: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSaleListResponse>

    /**
     * Needs no token at all. Only query is required; adultFilter and size are left null when
     * omitted.
     */
    fun getSuggest(
        query: String,
        adultFilter: Boolean? = null,
        size: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSuggestResponse>

    /**
     * isExclusionAdult is a nullable Int with no default, so it must always be passed, as null
     * when not wanted. sortType is a plain String rather than one of the flag types.
     */
    fun getBpasSortTagCategory(
        isExclusionAdult: Int?,
        sortType: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBpasSortTagCategoryResponse>

    /**
     * All search options travel inside one SearchQueryParameter instead of separate arguments.
     * Adding a search option therefore changes that type, not this signature.
     */
    fun getSearchResponse(
        searchParameter: SearchQueryParameter,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSearchResponse>

    /**
     * term is the only required option. The other six filters default to null: isUnlimitedOnly and
     * isAdult take flag types, while categoryId and genreId are plain Strings.
     */
    fun getRanking(
        term: RankingTerm,
        limit: Int? = null,
        offset: Int? = null,
        categoryId: String? = null,
        isUnlimitedOnly: RankingUnlimitedFlag? = null,
        genreId: String? = null,
        isAdult: AdultFlag? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse>

    /**
     * frame_id and user_id are required, and the ten remaining filters default to null. The
     * include and exclude lists come in pairs (category with exc_category, class_tag_ids with
     * exclude_class_tag_ids). The price bounds are Strings, not numbers.
     */
    fun getRecommend(
        frame_id: String,
        user_id: String,
        item_id: String? = null,
        adult_flg: Int? = null,
        exclude_item_id: List<String>? = null,
        category: List<Int>? = null,
        exc_category: List<Int>? = null,
        class_tag_ids: List<String>? = null,
        exclude_class_tag_ids: List<String>? = null,
        price_min: String? = null,
        price_max: String? = null,
        count: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse>

    /**
     * Overloaded with the List<String> form below, and Kotlin picks this one when aid is a single
     * String. Its optional flags concern thumbnails and coupons rather than tracing.
     */
    fun getBookInfo(
        aid: String,
        isXLThumbnail: Boolean? = null,
        addCouponItem: Boolean? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse>

    /**
     * The list form takes trace flags instead. Both overloads yield GetBookInfoResponse, so single
     * and batch lookups are handled with the same response type.
     */
    fun getBookInfo(
        aidList: List<String>,
        shouldStopTraceSeparateMax: Boolean? = null,
        shouldStartTrace: Boolean? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse>

    /**
     * Only collectionId is required, and the eight optional filters default to null. Options that
     * read like switches, such as state and isMagazineUnlimitedOnly, are Int? rather than Boolean
     * or flag types.
     */
    fun getCollection(
        collectionId: String,
        bpDeviceId: String? = null,
        state: Int? = null,
        limit: Int? = null,
        offset: Int? = null,
        sort: String? = null,
        collectionIndex: Int? = null,
        isMagazineUnlimitedOnly: Int? = null,
        aid: String? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionResponse>

    /**
     * None of the nullable parameters here has a default. Callers must therefore pass sortOrder,
     * limitDataNum, offset and strDate explicitly, even when the value is null.
     */
    fun getPurchasedHistory(
        coreToken: String,
        sortOrder: SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPurchasedHistoryResponse>

    /**
     * Same shape as getPurchasedHistory, plus a required courseType placed just before
     * firebaseParam. A positional call copied from getPurchasedHistory must insert it.
     */
    fun getUnlimitedResult(
        coreToken: String,
        sortOrder: SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        courseType: CourseType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUnlimitedResultResponse>

    /**
     * infoType selects which attribute is read. setUserAttribute takes the same UserInfoType
     * together with a String value.
     */
    fun getUserAttribute(
        coreToken: String,
        infoType: UserInfoType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserAttributeResponse>

    /**
     * Every argument is required, including shouldDownloadTrace. sampleFlag and magazineFlag are
     * flag types here, whereas DrmLicenseApi's call of the same name takes a Boolean isSample and
     * no coreToken.
     */
    fun getDownloadContentsSrvcDrmid(
        coreToken: String,
        aid: String,
        sampleFlag: SampleFlag,
        cdevid: String,
        magazineFlag: MagazineFlag,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetDownloadContentsSrvcDrmidResponse>

    /**
     * Takes the same aid and SampleFlag as getDownloadContentsSrvcDrmid, plus downloadResult as a
     * plain Int with no flag type.
     */
    fun setDownloadContentsSrvc(
        coreToken: String,
        aid: String,
        sampleFlag: SampleFlag,
        downloadResult: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * This call, getReleaseTerminalDrmid, setReleaseTerminal, setRegistTerminal and
     * setReleaseTerminalOverlapDrmid all take only coreToken and cdevid. Of these, the two
     * set-terminal calls share SetCoreApiResponse, while the others have response types of their
     * own.
     */
    fun getRegistTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRegistTerminalDrmidResponse>

    /**
     * Reads status for one aid. getReadStatusArray takes a strDate instead and returns its own
     * array response.
     */
    fun getReadStatus(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusResponse>

    fun getReadEndPage(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageResponse>

    /**
     * Unlike the nearby per-item reads, aid here is a List<String>, so several items go in one
     * call.
     */
    fun getContentsObtainActual(
        coreToken: String,
        aid: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse>

    fun getReleaseTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReleaseTerminalDrmidResponse>

    fun setReleaseTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun setRegistTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * Takes auOneToken instead of coreToken. invalidPeriod is a String paired with the PointPeriod
     * flag, and isIncludeExpectation is nullable with no default.
     */
    fun getPoint(
        auOneToken: String,
        invalidPeriod: String,
        invalidPeriodKbn: PointPeriod,
        isIncludeExpectation: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPointResponse>

    /**
     * Needs both aid and collectionId as plain Strings. It returns SetNonBillingItem rather than
     * SetCoreApiResponse.
     */
    fun setNonBillingItem(
        coreToken: String,
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNonBillingItem>

    fun setReleaseTerminalOverlapDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetReleaseTerminalOverlapDrmid>

    fun setUserAttribute(
        coreToken: String,
        infoType: UserInfoType,
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * Takes a count, num, next to the ContentsPlayHistory list. setReadEndPage follows the same
     * count-plus-list layout and adds a DataClass.
     */
    fun setContentsPlayHistory(
        coreToken: String,
        num: Int,
        contentsPlayHistoryList: List<ContentsPlayHistory>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun setReadEndPage(
        coreToken: String,
        dataClass: DataClass,
        num: Int,
        readEndPageList: List<ReadEndPage>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * Unlike every other call here, it takes a java.io.File, sendZipFile, as its payload.
     */
    fun setDeviceLog(
        coreToken: String,
        sendZipFile: File,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * Needs nothing beyond coreToken and firebaseParam.
     */
    fun getTerminalListDrmidApl(
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTerminalListDrmidAplResponse>

    /**
     * The parameter is named magazineFlg here but magazineFlag in getDownloadContentsSrvcDrmid,
     * with the same MagazineFlag type. The difference matters only to callers using named
     * arguments.
     */
    fun getUserSubscriptionService(
        coreToken: String,
        magazineFlg: MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserSubscriptionServiceResponse>

    /**
     * Progress is reported through listener, and no token is needed. It returns Completable, unlike the
     * other methods.
     */
    fun getFontFile(
        listener: GetFontProgressListener,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable

    /**
     * strDate is a required Date here, while getPurchasedHistory and getUnlimitedResult accept it
     * as nullable.
     */
    fun getReadStatusArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusArrayResponse>

    /**
     * processClass uses ProcessClass2, and bookmarkPos and userUpdateDatetime are Strings rather
     * than numbers or a Date. setHighlight follows the same layout, with begin and end positions.
     */
    fun setBookMark(
        coreToken: String,
        aid: String,
        processClass: ProcessClass2,
        bookmarkName: String,
        bookmarkPos: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun setHighlight(
        coreToken: String,
        aid: String,
        processClass: ProcessClass2,
        highlightName: String,
        highlightBegin: String,
        highlightEnd: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * getHighlight and getBookMark share this parameter list. Their nullable paging values have no
     * defaults, so they must be passed.
     */
    fun getHighlight(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHighlightResponse>

    /**
     * Uses ProcessClass, not ProcessClass2, together with a bookshelfId and a list of collection
     * id Strings.
     */
    fun setBookShelfDetail(
        coreToken: String,
        processClass: ProcessClass,
        bookshelfId: String,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun getBookMark(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookMarkResponse>

    fun getBookShelfDetail(
        coreToken: String,
        bookshelfId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfDetailResponse>

    /**
     * aid and collectionId are both nullable with no defaults. The signature lets either or both
     * be null, but each must still be passed.
     */
    fun getCollectionAid(
        aid: String?,
        collectionId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse>

    /**
     * Requires coreToken, though the category, genre and paging filters all default to null.
     */
    fun getNewPublicationList(
        coreToken: String,
        categoryId: String? = null,
        genreId: String? = null,
        limitDataNum: Int? = null,
        offset: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetNewPublicationListResponse>

    fun getHiddenBook(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHiddenBookResponse>

    /**
     * Uses ProcessClass2 with a list of ShelfListParameter, whereas setBookShelfDetail uses
     * ProcessClass.
     */
    fun setBookShelfList(
        coreToken: String,
        processClass: ProcessClass2,
        requestData: List<ShelfListParameter>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun setFollowCollection(
        coreToken: String,
        processClass: ProcessClass,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * getFollowCollection and getStarInfo have the same layout: optional paging plus an optional
     * id list, all defaulting to null.
     */
    fun getFollowCollection(
        coreToken: String,
        limitDataNum: Int? = null,
        offset: Int? = null,
        collectionList: List<String>? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetFollowCollectionResponse>

    /**
     * Takes one collectionId String per call, unlike the list that setFollowCollection takes.
     */
    fun setStarInfo(
        coreToken: String,
        processClass: ProcessClass,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun getStarInfo(
        coreToken: String,
        limitDataNum: Int? = null,
        offset: Int? = null,
        collectionIdList: List<String>? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetStarInfoResponse>

    /**
     * Overloaded with the CollectionId form below. The AId and CollectionId value types let Kotlin
     * pick the overload at compile time, so a raw String matches neither.
     */
    fun setHiddenBook(
        coreToken: String,
        processClass: ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    fun setHiddenBook(
        coreToken: String,
        processClass: ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * limit is a String here while other calls use Int?. isAdult is a nullable Int with no
     * default, rather than the AdultFlag that getRanking takes.
     */
    fun getSameAuthor(
        aid: String,
        authorId: String,
        isAdult: Int?,
        limit: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSameAuthorResponse>

}
