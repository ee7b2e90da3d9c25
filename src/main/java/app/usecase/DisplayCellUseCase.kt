/*
 * Turns raw item, title and license fields into list-cell labels and yes/no judgments, and wraps
 * repository lookups for items, licenses and titles in RxJava Singles. Most methods are pure
 * checks on their arguments plus the current clock, and each is bracketed by startTrace and
 * stopTrace calls with a matching name on every return path. getMemberStatus reads two preference
 * flags into a MemberStatus, which callers pass into the label and eligibility methods.
 * getLicenseType and the two resolve methods build the LicenseType that those methods test. isDone
 * chains getLicenseType and isUnlimitedPeriodValid, and isAvailableForMember uses the two private
 * license comparisons; results that depend on the clock can differ between calls with the same
 * arguments.
 */
package app.usecase

import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.model2.LicenseType
import app.repository.ItemRepository
import app.repository.LicenseRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.TitleRepository
import app.util.CalendarUtil
import app.util.StorageUtil
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.TimeZone
import io.reactivex.rxjava3.core.Single

/**
 * 一覧セルの表示に使うラベル生成、会員状態・ライセンス種別・期間の判定、
 * およびアイテム・ライセンス・タイトルの参照をまとめた UseCase。
 */
class DisplayCellUseCase(private val itemRepository: ItemRepository,
                         private val licenseRepository: LicenseRepository,
                         private val titleRepository: TitleRepository,
                         private val preferenceRepository: PreferenceStore
) {
    /**
     * The tracer is one shared instance rather than a constructor argument. Every startTrace in
     * this class is matched by a stopTrace with the same name before each return, so any new early
     * return needs its own stopTrace.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Computed once, when the companion is first used. If parsing fails the cutoff is 0, and then
     * every non-negative download time counts as on or after it in isUnlimitedActive and
     * isInPlayablePeriod.
     */
    companion object {
        // ダウンロード日時の判定に使う基準日時（2020/01/01）
        private val cutoffMillis = CalendarUtil.parseDateString("20200101")?.timeInMillis ?: 0L
    }

    /**
     * Wraps the repository Single in the tracer's monitorSingle under a fixed trace name; the
     * lookup itself is left to the repository.
     */
    fun queryItem(aid: String): Single<Entities.ItemEntity> = performanceMonitor.monitorSingle(
        traceName = "DisplayCellUseCase#queryItem",
        method = { itemRepository.queryAidMatchItem(aid) }
    )

    /**
     * 複数 aid のアイテムをまとめて取得する。
     */
    fun queryItemList(aidList: List<String>): Single<List<Entities.ItemEntity>> = itemRepository.queryAidMatchItemList(aidList)

    /**
     * Wraps the single id in a one-element list so the list-based repository query serves one
     * item; the Single emits every license row that query returns.
     */
    fun queryLicense(itemId: Int): Single<List<Entities.LicenseEntity>> = performanceMonitor.monitorSingle(
        traceName = "DisplayCellUseCase#queryLicense",
        method = { licenseRepository.queryItemIdMatchLicenseList(listOf(itemId)) }
    )

    /**
     * Passes the id list straight through; how ids map to rows and the order of the result are up
     * to the repository.
     */
    fun queryTitleList(collectionIdList: List<String>): Single<List<Entities.TitleEntity>> = performanceMonitor.monitorSingle(
        traceName = "DisplayCellUseCase#queryTitleList",
        method = { titleRepository.queryCollectionMatchTitleList(collectionIdList) }
    )

    fun queryTitle(collectionId: String): Single<Entities.TitleEntity> = performanceMonitor.monitorSingle(
        traceName = "DisplayCellUseCase#queryTitle",
        method = { titleRepository.queryCollectionMatchTitle(collectionId) }
    )

    /**
     * 割引率を計算する。
     * @param normalPrice 標準価格
     * @param promotionPrice セール価格
     * @return 割引率（%）
     */
    fun calculateDiscountRate(normalPrice: Int?, promotionPrice: Int?): Int {
        // The rate is (normal - promotion) / normal, cut to two decimals with RoundingMode.DOWN
        // before multiplying by 100, so it always truncates. For example, 1000 and 750 give 0.25,
        // so 25; 300 and 200 give 0.333, cut to 0.33, so 33.
        performanceMonitor.startTrace("DisplayCellUseCase#calculateDiscountRate")
        // Null prices or a zero normal price return 0, which also keeps divide from being called
        // with a zero divisor.
        if ((normalPrice != null && promotionPrice != null) && normalPrice != 0) {
            // A promotion price above the normal price gives a negative result: 1000 and 1200 give
            // -20.
            val result = BigDecimal.valueOf((normalPrice - promotionPrice).toLong())
                .divide(BigDecimal.valueOf(normalPrice.toLong()), 2, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100))
                .toInt()
            performanceMonitor.stopTrace("DisplayCellUseCase#calculateDiscountRate")
            return result
        }
        performanceMonitor.stopTrace("DisplayCellUseCase#calculateDiscountRate")
        return 0
    }

    fun getAlacarteRemainLabel(envExpireAt: Long): ItemCellLabelType? {
        // Buckets the time left until envExpireAt. A week or more shows the end date, 24 hours or
        // more shows whole days, an hour or more shows whole hours, and less shows whole minutes;
        // a time already past gives null. The sentinel below, marked unlimited, also gives null
        // without reading the clock.
        performanceMonitor.startTrace("DisplayCellUseCase#getAlacarteRemain")

        // 無制限
        if (envExpireAt == 253402268399000) {
            performanceMonitor.stopTrace("DisplayCellUseCase#getAlacarteRemain")
            return null
        }

        var label: ItemCellLabelType? = null
        // This is negative once expired, and no branch accepts a negative value, so the label
        // stays null.
        val diff = envExpireAt - System.currentTimeMillis()
        // Whole hours left, truncated toward zero; the day and hour branches both use it. For
        // example, 3 days 5 hours left is 77 hours, so the day branch shows 77 / 24 = 3, and 90
        // minutes shows 1 hour.
        val unitOfSmallest = diff / (1000L * 60 * 60)

        if (diff >= (60L * 60 * 24 * 1000 * 7)) {
            // 1週間以上 → 終了日
            val formattedDate = CalendarUtil.formatCalendar(CalendarUtil.toCalendar(envExpireAt), "yyyy/MM/dd")
            // If formatting returns null, the label keeps an empty date string rather than being
            // dropped.
            label = ItemCellLabelType.SaleEndDate(R.string.list_tile_cell_remain_end_date, formattedDate ?: "")
        } else if (diff >= (60L * 60 * 24 * 1000)) {
            // 24時間以上 → 残り日数
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_day, (unitOfSmallest / 24).toInt())
        } else if (diff >= (60L * 60 * 1000)) {
            // 1時間以上 → 残り時間
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_hour, unitOfSmallest.toInt())
        } else if (diff >= 0) {
            // 1時間未満 → 残り分数
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_minute, (diff / (1000L * 60)).toInt())
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getAlacarteRemain")
        return label
    }

    /**
     * ファイルパスから保存先ストレージ種別を判定する。
     * 
     * @param filePath 作品ファイルの保存パス
     * @return 保存先ストレージ種別
     */
    fun getDownloadedStorageType(filePath: String?): StorageUtil.DownloadStorageType {
        // Delegates to StorageUtil, including its handling of a null path; this method adds only
        // tracing.
        performanceMonitor.startTrace("DisplayCellUseCase#getDownloadedStorageType")
        val type = StorageUtil.getDownloadStorageType(filePath)
        performanceMonitor.stopTrace("DisplayCellUseCase#getDownloadedStorageType")
        return type
    }

    /**
     * If either price is null the result is null. Both at or below 0 means free. Only the minimum
     * at or below 0, for example max 500 and min 0, means partly free. A positive minimum gives
     * null.
     */
    fun getFreeTypeLabel(priceMax: Int?, priceMin: Int?): TitleCellLabelType.Free? {
        performanceMonitor.startTrace("DisplayCellUseCase#getFreeTypeString")

        var label: TitleCellLabelType.Free? = null
        if (priceMax != null && priceMin != null) {
            if (priceMax <= 0 && priceMin <= 0) {
                label = TitleCellLabelType.Free(R.string.list_tile_cell_free)
            } else if (priceMin <= 0) {
                label = TitleCellLabelType.Free(R.string.list_tile_cell_partially_free)
            }
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getFreeTypeString")
        return label
    }

    /**
     * アイテムレベルのライセンスラベルを取得する。
     * @param memberStatus 定期契約状態
     * @param licenseType アイテムのライセンス種別
     * @return ラベル更新指示。非表示の場合は null。
     */
    fun getItemLicenseLabel(
        memberStatus: MemberStatus,
        licenseType: LicenseType
    ): ItemCellLabelType.License? {
        // The when has no else, so it must cover every MemberStatus constant. Subscribers see
        // unlimited for pass or magazine items. Magazine members see magazine for magazine items
        // and not-covered for pass-only items. Non-subscribers see not-covered for either. Items
        // with only the normal flag get null for every status.
        performanceMonitor.startTrace("DisplayCellUseCase#getLicenseLabel_1")

        val label = when (memberStatus) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> {
                if (licenseType.hasPass() || licenseType.hasMagazine()) {
                    // 定期課金会員：パスまたは雑誌ライセンスを持っている場合
                    ItemCellLabelType.License(R.string.list_tile_cell_license_unlimited)
                } else {
                    null
                }
            }
            MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                if (licenseType.hasMagazine()) {
                    // 雑誌購読会員：雑誌をもっている
                    ItemCellLabelType.License(R.string.list_tile_cell_license_magazine)
                } else if (licenseType.hasPass()) {
                    // 雑誌購読会員：定期ライセンスであるが、雑誌ではないとき
                    ItemCellLabelType.License(R.string.list_tile_cell_license_non_target)
                } else {
                    null
                }
            }
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION -> {
                if (licenseType.hasPass() || licenseType.hasMagazine()) {
                    // 非定期課金会員
                    ItemCellLabelType.License(R.string.list_tile_cell_license_non_target)
                } else {
                    null
                }
            }
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getLicenseLabel_1")
        return label
    }

    /**
     * タイトルレベルのライセンスラベルを取得する。
     * @param memberStatus 定期契約状態
     * @param yomihoudaiFlg 読み放題フラグ ("1" or other)
     * @param st 利用可能なプラン一覧
     * @param magazineFlg 雑誌フラグ ("1" or other)
     * @param yomihoudaiStartDt 読み放題開始日時
     * @param yomihoudaiEndDt 読み放題終了日時
     * @return ラベル更新指示。非表示の場合は null。
     */
    fun getTitleLicenseLabel(
        memberStatus: MemberStatus,
        yomihoudaiFlg: String?,
        st: List<String>?,
        magazineFlg: String?,
        yomihoudaiStartDt: String?,
        yomihoudaiEndDt: String?
    ): TitleCellLabelType.License? {
        // If the flag, the plan list or the magazine flag is null, the label is hidden. The two
        // date strings may be null and only affect isYomihoudaiTitle.
        performanceMonitor.startTrace("DisplayCellUseCase#getLicenseLabel_2")

        if (yomihoudaiFlg == null || st == null || magazineFlg == null) {
            performanceMonitor.stopTrace("DisplayCellUseCase#getLicenseLabel_2")
            return null
        }

        val isYomihoudai = yomihoudaiFlg == "1"
        val isMagazineTitle = magazineFlg == "1"

        // Active when both dates are set, neither is the all-zero placeholder, and now falls in
        // [start, end). A date that fails to parse becomes 0, so a bad end date never matches, and
        // a bad start date leaves only the end bound.
        val isYomihoudaiTitle = if (yomihoudaiStartDt != null && yomihoudaiEndDt != null
            && yomihoudaiStartDt != "0000-00-00 00:00:00" && yomihoudaiEndDt != "0000-00-00 00:00:00") {
            val startAt = CalendarUtil.parseDateString(yomihoudaiStartDt)?.timeInMillis ?: 0L
            val endAt = CalendarUtil.parseDateString(yomihoudaiEndDt)?.timeInMillis ?: 0L
            val currentTime = System.currentTimeMillis()
            startAt <= currentTime && currentTime < endAt
        } else {
            false
        }

        // The first value is whether "yomihoudai_only" is present, the second whether "yomihoudai"
        // is present; only lists holding both count as fully covered.
        val (hasUnlimitedOnly, hasUnlimited) = isIncludeUnlimited(st)
        // yomihoudai_only と yomihoudai の両方を含む
        val isIncluded = hasUnlimitedOnly && hasUnlimited

        // Take a subscriber with flag "1". A list with both entries gives unlimited, and
        // ["yomihoudai"] alone gives partially unlimited. ["yomihoudai_only"] alone gives null,
        // because the second branch needs hasUnlimited.
        val label = when (memberStatus) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> {
                if ((isYomihoudai || isYomihoudaiTitle) && isIncluded) {
                    TitleCellLabelType.License(R.string.list_tile_cell_license_unlimited)
                } else if ((isYomihoudai || isYomihoudaiTitle) && hasUnlimited) {
                    TitleCellLabelType.License(R.string.list_tile_cell_license_partially_unlimited)
                } else {
                    null
                }
            }
            // Magazine members get the magazine labels only for magazine titles; for other titles
            // the same coverage test gives the not-covered variants.
            MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                if ((isYomihoudai || isYomihoudaiTitle) && isIncluded && isMagazineTitle) {
                    TitleCellLabelType.License(R.string.list_tile_cell_license_magazine)
                } else if ((isYomihoudai || isYomihoudaiTitle) && hasUnlimited && isMagazineTitle) {
                    TitleCellLabelType.License(R.string.list_tile_cell_license_partially_magazine)
                } else if ((isYomihoudai || isYomihoudaiTitle) && isIncluded) {
                    TitleCellLabelType.License(R.string.list_tile_cell_license_non_target)
                } else if ((isYomihoudai || isYomihoudaiTitle) && hasUnlimited) {
                    TitleCellLabelType.License(R.string.list_tile_cell_license_partially_unlimited_non_target)
                } else {
                    null
                }
            }
            else -> {
                // For every other status the magazine flag alone can also trigger a label.
                // Anything short of both plan entries, even an empty list, then gives the
                // partially-not-covered label.
                if (isYomihoudai || isMagazineTitle || isYomihoudaiTitle) {
                    if (isIncluded) {
                        TitleCellLabelType.License(R.string.list_tile_cell_license_non_target)
                    } else {
                        TitleCellLabelType.License(R.string.list_tile_cell_license_partially_unlimited_non_target)
                    }
                } else {
                    null
                }
            }
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getLicenseLabel_2")
        return label
    }

    fun getLicenseType(licenseType: Int?): LicenseType {
        // Null, zero or negative codes give an empty flag list.
        performanceMonitor.startTrace("DisplayCellUseCase#getLicenseType")

        val flags = mutableListOf<LicenseType.LicenseFlag>()
        if (licenseType != null && licenseType > 0) {
            // The binary digits are read right to left: index 2 is the lowest bit (NORMAL), index
            // 1 the next (PASS), and index 0 the highest (MAGAZINE_UNLIMITED). For 1 to 7 the
            // padded string is exactly three digits. For example, 5 is "101", giving NORMAL and
            // MAGAZINE_UNLIMITED, and 2 is "010", giving PASS only.
            val bitmask = licenseType.toString(2).padStart(3, '0')

            if (bitmask[2] == '1') flags += LicenseType.LicenseFlag.NORMAL
            if (bitmask[1] == '1') flags += LicenseType.LicenseFlag.PASS
            if (bitmask[0] == '1') flags += LicenseType.LicenseFlag.MAGAZINE_UNLIMITED
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getLicenseType")
        return LicenseType(flags)
    }

    /**
     * 読み放題期間・雑誌カテゴリ有無・購入状態からライセンス種別を判定する。
     * @param isMagazineCategoryIdExists 雑誌カテゴリIDが存在するか
     * @param unlimitedFrom 読み放題開始日時（ミリ秒）
     * @param unlimitedTo 読み放題終了日時（ミリ秒）
     * @param unlimitedPlayEndAt 読み放題ダウンロード済み終了日時（ミリ秒）
     * @param filePath 作品ファイルパス（ダウンロード済み判定に使用）
     * @param isPurchasedUnlimited 無制限パス購入済みか
     * @return ライセンス種別
     */
    fun resolveLicenseType(
        isMagazineCategoryIdExists: Boolean,
        unlimitedFrom: Long,
        unlimitedTo: Long,
        unlimitedPlayEndAt: Long,
        filePath: String?,
        isPurchasedUnlimited: Boolean = false
    ): LicenseType {
        performanceMonitor.startTrace("DisplayCellUseCase#getLicenseType")

        // A downloaded work, meaning a non-empty path, is judged against its play end time;
        // otherwise the listing end time unlimitedTo is used.
        val unlimitedTime = if (!filePath.isNullOrEmpty()) unlimitedPlayEndAt else unlimitedTo
        val currentTime = System.currentTimeMillis()
        // This is a half-open window: active from unlimitedFrom up to, but not at, the chosen end.
        val isUnlimited = unlimitedFrom <= currentTime && currentTime < unlimitedTime

        // Cases are tried in order. Inside the window with a magazine category gives PASS plus
        // MAGAZINE_UNLIMITED, and so does outside but purchased with a category. Outside and not
        // purchased gives NORMAL. The rest, inside without a category or purchased without one,
        // gives PASS alone.
        val licenseType = when {
            isUnlimited && isMagazineCategoryIdExists -> {
                // 読み放題期間内かつ雑誌カテゴリあり：パス + 雑誌
                LicenseType(listOf(LicenseType.LicenseFlag.PASS, LicenseType.LicenseFlag.MAGAZINE_UNLIMITED))
            }
            !isUnlimited && isPurchasedUnlimited && isMagazineCategoryIdExists -> {
                // 読み放題期間外だが購入済みかつ雑誌カテゴリあり：パス + 雑誌
                LicenseType(listOf(LicenseType.LicenseFlag.PASS, LicenseType.LicenseFlag.MAGAZINE_UNLIMITED))
            }
            !isUnlimited && !isPurchasedUnlimited -> {
                // 読み放題期間外かつ未購入：通常
                LicenseType(listOf(LicenseType.LicenseFlag.NORMAL))
            }
            else -> {
                // それ以外：パス
                LicenseType(listOf(LicenseType.LicenseFlag.PASS))
            }
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getLicenseType")
        return licenseType
    }

    /**
     * 読み放題・雑誌フラグと読み放題期間からライセンス種別を判定する。
     */
    fun resolveLicenseTypeByPeriod(
        unlimitedFlg: Boolean,
        magazineFlg: Boolean,
        unlimitedFrom: Long,
        unlimitedPlayEndAt: Long
    ): LicenseType {
        performanceMonitor.startTrace("DisplayCellUseCase#getLicenseType")

        val currentTime = System.currentTimeMillis()
        // Unlike resolveLicenseType, this always uses unlimitedPlayEndAt as the end, whatever the
        // download state.
        val isUnlimitedAvailable = unlimitedFrom <= currentTime && currentTime < unlimitedPlayEndAt

        // Outside the window both flags are ignored and the result is NORMAL. Inside it, each set
        // flag adds its license, and with neither flag set the result is still NORMAL.
        val licenseFlags = when {
            isUnlimitedAvailable && unlimitedFlg && magazineFlg ->
                mutableListOf(LicenseType.LicenseFlag.PASS, LicenseType.LicenseFlag.MAGAZINE_UNLIMITED)
            isUnlimitedAvailable && unlimitedFlg ->
                mutableListOf(LicenseType.LicenseFlag.PASS)
            isUnlimitedAvailable && magazineFlg ->
                mutableListOf(LicenseType.LicenseFlag.MAGAZINE_UNLIMITED)
            else ->
                mutableListOf(LicenseType.LicenseFlag.NORMAL)
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getLicenseType")
        return LicenseType(licenseFlags)
    }

    /**
     * 契約ステータスを取得する。PreferenceStoreの定期課金会員フラグに基づく。
     * @return MemberStatus
     */
    fun getMemberStatus(): MemberStatus {
        performanceMonitor.startTrace("DisplayCellUseCase#getMemberStatus")

        val isSubscription = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
        val isMagazineSubscription = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)

        // The subscription flag wins when both preferences are true, so a member with both reads
        // as MEMBER_STATUS_SUBSCRIPTION.
        val result = when {
            isSubscription -> MemberStatus.MEMBER_STATUS_SUBSCRIPTION
            isMagazineSubscription -> MemberStatus.MEMBER_STATUS_MAGAZINE
            else -> MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getMemberStatus")
        return result
    }

    /**
     * セール終了までの残り期間ラベルを取得する。
     * - isPromotion が "1" 以外 → null
     * - saleStartDate が空文字 → null
     */
    fun getSaleRemainLabel(saleEndDatetime: Long, saleStartDate: String? = null, isPromotion: String? = null): ItemCellLabelType? {
        // A null isPromotion or saleStartDate skips its check. A call with only the end time goes
        // straight to the sentinel test and then to the same week, day, hour and minute buckets as
        // getAlacarteRemainLabel.
        performanceMonitor.startTrace("DisplayCellUseCase#getSaleRemain")

        // プロモーション対象外 → null
        if (isPromotion != null && isPromotion != "1") {
            performanceMonitor.stopTrace("DisplayCellUseCase#getSaleRemain")
            return null
        }
        // 開始日が空文字の場合は無効
        if (saleStartDate != null && saleStartDate.length == 0) {
            performanceMonitor.stopTrace("DisplayCellUseCase#getSaleRemain")
            return null
        }
        // 終了日時が固定の上限値の場合は表示しない
        if (saleEndDatetime == 32503561200000L) {
            performanceMonitor.stopTrace("DisplayCellUseCase#getSaleRemain")
            return null
        }

        var label: ItemCellLabelType? = null
        // A sale already over gives a negative diff and a null label. For example, 30 minutes left
        // fails the hour test and shows 30 minutes.
        val diff = saleEndDatetime - System.currentTimeMillis()
        val unitOfSmallest = diff / (1000L * 60 * 60)

        if (diff >= (60L * 60 * 24 * 1000 * 7)) {
            val formattedDate = CalendarUtil.formatCalendar(CalendarUtil.toCalendar(saleEndDatetime), "yyyy/MM/dd")
            label = ItemCellLabelType.SaleEndDate(R.string.list_tile_cell_remain_end_date, formattedDate ?: "")
        } else if (diff >= (60L * 60 * 24 * 1000)) {
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_day, (unitOfSmallest / 24).toInt())
        } else if (diff >= (60L * 60 * 1000)) {
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_hour, unitOfSmallest.toInt())
        } else if (diff >= 0) {
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_minute, (diff / (1000L * 60)).toInt())
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getSaleRemain")
        return label
    }

    fun getSaleTypeLabel(
        isPromotion: String?,
        promotionPrice: Int?,
        normalPrice: Int?,
        priceMax: Int?
    ): TitleCellLabelType.Sale? {
        performanceMonitor.startTrace("DisplayCellUseCase#getSaleTypeString")

        // priceMax を 100/110 倍した値（null・0以下の場合は 0）
        val priceMin = if (priceMax != null && priceMax > 0) {
            // Integer division truncates: 1100 gives 1000 and 105 gives 95. The product priceMax *
            // 100 stays inside Int only up to 21,474,836.
            priceMax * 100 / 110
        } else {
            0
        }

        var label: TitleCellLabelType.Sale? = null
        // promotionPrice only has to be non-null here; its value does not enter the result.
        if ((isPromotion != null && promotionPrice != null) && normalPrice != null) {
            // With isPromotion "1", the label is sale when the derived value is below normalPrice
            // and partial sale otherwise. priceMax 1100 with normalPrice 1200 gives sale, and with
            // normalPrice 1000 gives partial sale. Any other isPromotion gives null.
            if (isPromotion == "1" && priceMin < normalPrice) {
                // セール中
                label = TitleCellLabelType.Sale(R.string.list_tile_cell_sale)
            } else if (isPromotion == "1") {
                // 一部セール
                label = TitleCellLabelType.Sale(R.string.list_tile_cell_partially_sale)
            }
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getSaleTypeString")
        return label
    }

    fun getUnlimitedRemainLabel(unlimitedEndDatetime: Long): ItemCellLabelType? {
        performanceMonitor.startTrace("DisplayCellUseCase#getUnlimitedRemainString")

        var label: ItemCellLabelType? = null
        // Uses the same buckets as the other remain labels, but no sentinel end time is filtered
        // out, so any end a week or more away shows as a date.
        val diff = unlimitedEndDatetime - System.currentTimeMillis()
        val unitOfSmallest = diff / (1000L * 60 * 60)

        if (diff >= (60L * 60 * 24 * 1000 * 7)) {
            val formattedDate = CalendarUtil.formatCalendar(CalendarUtil.toCalendar(unlimitedEndDatetime), "yyyy/MM/dd")
            label = ItemCellLabelType.SaleEndDate(R.string.list_tile_cell_remain_end_date, formattedDate ?: "")
        } else if (diff >= (60L * 60 * 24 * 1000)) {
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_day, (unitOfSmallest / 24).toInt())
        } else if (diff >= (60L * 60 * 1000)) {
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_hour, unitOfSmallest.toInt())
        } else if (diff >= 0) {
            label = ItemCellLabelType.Remain(R.string.list_tile_cell_remain_minute, (diff / (1000L * 60)).toInt())
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#getUnlimitedRemainString")
        return label
    }

    /**
     * 両方が雑誌ライセンスを持つか、前者がパス・後者が雑誌ライセンスを持つか判定する。
     */
    private fun isSubscriptionCompatible(licenseType1: LicenseType, licenseType2: LicenseType): Boolean {
        // Order matters: a magazine first argument with a pass-only second argument does not
        // match.
        return (licenseType1.hasMagazine() && licenseType2.hasMagazine()) ||
                (licenseType1.hasPass() && licenseType2.hasMagazine())
    }

    private fun isBothPassLicense(licenseType1: LicenseType, licenseType2: LicenseType): Boolean {
        // Symmetric in its two arguments, unlike isSubscriptionCompatible.
        return licenseType1.hasPass() && licenseType2.hasPass()
    }

    fun isBrowserOnly(deviceId: String?): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isBrowserOnly")
        // True for every value except the one literal, null included.
        val result = deviceId != "Dl001"
        performanceMonitor.stopTrace("DisplayCellUseCase#isBrowserOnly")
        return result
    }

    fun isCompletedFlag(isCompleted: Int?): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isCompleted_2")
        // Null counts as not completed; only exactly 1 is true.
        val result = isCompleted?.let { it == 1 } ?: false
        performanceMonitor.stopTrace("DisplayCellUseCase#isCompleted_2")
        return result
    }

    fun isCompletedText(isCompleted: String?): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isCompleted_1")
        // Only the exact string "1" is true; null, "" and "01" give false.
        val result = isCompleted == "1"
        performanceMonitor.stopTrace("DisplayCellUseCase#isCompleted_1")
        return result
    }

    /**
     * 会員状態・購入状態・ライセンス種別・ダウンロード日時・読み放題期間から Done 判定を行う。
     */
    fun isDone(memberStatus: MemberStatus, unPurchaseFlg: Int?, licenseType: Int, downloadTime: Long?, filePath: String?, unlimitedFrom: String?, unlimitedTo: String?, unlimitedPlayEndAt: String?, magazineCategoryId: String?): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isDone")

        // A non-empty filePath picks the downloaded play end, otherwise the listing end is used.
        // Either may be null, which makes isUnlimitedPeriodValid return false.
        val unlimitedTime = if (!filePath.isNullOrEmpty()) unlimitedPlayEndAt else unlimitedTo
        val unPurchased = unPurchaseFlg == 1
        // The Int code is turned into flags through getLicenseType, so the same digit-reading
        // rules apply.
        val licenseTypeData = getLicenseType(licenseType)
        val result = when (memberStatus) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> {
                // 2020/01/01 00:00 (JST) より前にダウンロード済み
                val downloadChk = downloadTime != null && downloadTime != 0L && downloadTime < 1577804400000L
                val unlimitedChk = isUnlimitedPeriodValid(unlimitedFrom, unlimitedTime)

                // For unpurchased items, a pass or magazine license counts only inside the window,
                // while an old download or a normal license counts regardless. For purchased items
                // the license flags are ignored. For example, unpurchased with code 1 (NORMAL) and
                // no dates gives true through hasNormal.
                if (unPurchased) ((licenseTypeData.hasPass() || licenseTypeData.hasMagazine()) && unlimitedChk) || downloadChk || licenseTypeData.hasNormal()
                else unlimitedChk || downloadChk
            }
            MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                // 2020/01/01 00:00 (JST) より前にダウンロード済み
                val downloadChk = downloadTime != null && downloadTime != 0L && downloadTime < 1577804400000L
                val unlimitedChk = isUnlimitedPeriodValid(unlimitedFrom, unlimitedTime)
                // Magazine members also need a non-empty category id for the window to count.
                val magazineChk = unlimitedChk && !magazineCategoryId.isNullOrEmpty()

                if (unPurchased) ((licenseTypeData.hasPass() || licenseTypeData.hasMagazine()) && magazineChk) || downloadChk || licenseTypeData.hasNormal()
                else magazineChk || downloadChk
            }
            else -> {
                // Non-subscribers are done only for unpurchased normal-license items; dates and
                // downloads are not read.
                val ver = unPurchased && licenseTypeData.hasNormal()
                ver
            }
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#isDone")
        return result
    }

    fun isFree(normalPrice: Int?, promotionPrice: Int?, promotionFrom: Long, promotionTo: Long): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isFree")
        // until makes the window half-open: promotionFrom is included and promotionTo is not.
        val isActive = System.currentTimeMillis().let { it in promotionFrom until promotionTo }
        // A zero normal price is free at any time, while a zero promotion price is free only while
        // the window is open. Null prices count as not free.
        val result = (normalPrice != null && normalPrice == 0) || (promotionPrice != null && promotionPrice == 0 && isActive)
        performanceMonitor.stopTrace("DisplayCellUseCase#isFree")
        return result
    }

    /**
     * 読み放題期間の有効性を判断する。
     * 現在時刻が有効期間内であれば true を返す。いずれか null・空文字の場合 false。
     * "9999-12-31 23:59:59" は期限なしとして扱う。
     */
    fun isUnlimitedPeriodValid(unlimitedFrom: String?, unlimitedPlayEndAt: String?): Boolean {
        // The later checks reject now <= fromDate and now >= endDate, so validity holds only
        // strictly between the two bounds.
        if (unlimitedFrom.isNullOrEmpty() || unlimitedPlayEndAt.isNullOrEmpty()) return false

        // Date comparison uses instants, so the zone passed to Calendar does not change the
        // outcome.
        val now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).time
        if (unlimitedFrom != "9999-12-31 23:59:59") {
            val fromDate = CalendarUtil.parseDateString(unlimitedFrom)?.time
            // A bound that fails to parse is skipped and that side stays open, the same as the
            // literal no-limit string.
            if (fromDate != null && now <= fromDate) return false
        }
        if (unlimitedPlayEndAt != "9999-12-31 23:59:59") {
            val endDate = CalendarUtil.parseDateString(unlimitedPlayEndAt)?.time
            if (endDate != null && now >= endDate) return false
        }
        return true
    }

    /**
     * ダウンロード日時と読み放題期間から、読み放題が現在有効か判定する。
     */
    fun isUnlimitedActive(downloadDatetime: Long, unlimitedStartDatetime: Long, unlimitedEndDatetime: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // start + 1 <= now means now must be strictly after the start. A download time of 0 passes
        // the download test, as does any time at or after cutoffMillis.
        return (downloadDatetime >= cutoffMillis || downloadDatetime == 0L) &&
                unlimitedStartDatetime + 1L <= currentTime && currentTime < unlimitedEndDatetime
    }

    /**
     * ライセンス種別ごとに、現在時刻が再生可能期間内か判定する。
     */
    fun isInPlayablePeriod(licenseType: LicenseType, alacartePlayEndDatetime: Long, downloadDatetime: Long, unlimitedStartDatetime: Long, unlimitedEndDatetime: Long, licenseStartDatetime: Long, licenseEndDatetime: Long): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isInPlayablePeriod")

        val currentTime = System.currentTimeMillis()
        // The rental check has no lower bound; any time before its end counts as playable.
        val alacartePlayable = currentTime < alacartePlayEndDatetime
        // Downloads before cutoffMillis use the license window, those at or after it use the
        // unlimited window, and a zero download time may use either.
        val defaultDownloadedLicensePlayable = (downloadDatetime < cutoffMillis || downloadDatetime == 0L) && licenseStartDatetime + 1L <= currentTime && currentTime < licenseEndDatetime
        val defaultDownloadedUnlimitedPlayable = (downloadDatetime >= cutoffMillis || downloadDatetime == 0L) && unlimitedStartDatetime + 1L <= currentTime && currentTime < unlimitedEndDatetime

        // For example, a PASS license with download time 0, a closed license window and an open
        // unlimited window gives true through the second branch. A NORMAL-only license never looks
        // at the windows.
        val ver = when {
            licenseType.hasNormal() && alacartePlayable -> true  // NORMAL 包含時はレンタルが再生可能か判定する
            (licenseType.hasPass() || licenseType.hasMagazine()) && (defaultDownloadedLicensePlayable || defaultDownloadedUnlimitedPlayable) -> true  // PASS/MAGAZINE_UNLIMITED 含有時はライセンス/読み放題が再生可能かを判定する
            else -> false
        }

        performanceMonitor.stopTrace("DisplayCellUseCase#isInPlayablePeriod")
        return ver
    }

    fun isInSale(promotionFrom: Long, promotionTo: Long): Boolean {
        performanceMonitor.startTrace("DisplayCellUseCase#isInSale")
        val currentTime = System.currentTimeMillis()
        // A half-open window, the same as in isFree.
        val result = promotionFrom <= currentTime && currentTime < promotionTo
        performanceMonitor.stopTrace("DisplayCellUseCase#isInSale")
        return result
    }

    /**
     * st に "yomihoudai_only" / "yomihoudai" が含まれるかをこの順で返す。
     */
    fun isIncludeUnlimited(st: List<String>): Pair<Boolean, Boolean> {
        performanceMonitor.startTrace("DisplayCellUseCase#isIncludeUnlimited")
        // contains compares whole entries, so "yomihoudai_only" does not count toward the second
        // value.
        val ver = st.contains("yomihoudai_only") to st.contains("yomihoudai")
        performanceMonitor.stopTrace("DisplayCellUseCase#isIncludeUnlimited")
        return ver
    }

    /**
     * 会員状態とライセンス種別から、未購入アイテムが対象か判定する。
     * @param memberStatus アカウントの定期契約状態
     * @param unPurchasedFlg 未購入フラグ（1=未購入）
     * @param itemLicenseType アイテムのライセンス種別（ビットフラグ）
     * @param licenseType 比較するライセンス種別
     * @return true=対象
     */
    fun isAvailableForMember(
        memberStatus: MemberStatus,
        unPurchasedFlg: Int?,
        itemLicenseType: Int?,
        licenseType: LicenseType,
    ): Boolean {
        val unPurchased = unPurchasedFlg == 1
        // A null item code becomes 0, no flags are set, and every branch returns false.
        val itemLicense = itemLicenseType ?: 0
        val itemLicenseTypeData = LicenseType(
            mutableListOf<LicenseType.LicenseFlag>().apply {
                // Each flag is tested by masking the item code with that flag's code, rather than
                // by reading digits of a binary string as getLicenseType does.
                if (itemLicense and LicenseType.LicenseFlag.NORMAL.code == LicenseType.LicenseFlag.NORMAL.code) add(LicenseType.LicenseFlag.NORMAL)
                if (itemLicense and LicenseType.LicenseFlag.PASS.code == LicenseType.LicenseFlag.PASS.code) add(LicenseType.LicenseFlag.PASS)
                if (itemLicense and LicenseType.LicenseFlag.MAGAZINE_UNLIMITED.code == LicenseType.LicenseFlag.MAGAZINE_UNLIMITED.code) add(LicenseType.LicenseFlag.MAGAZINE_UNLIMITED)
            }
        )

        // Every branch also needs unPurchased, so a purchased item is never available here. For
        // subscribers, isBothPassLicense adds pass-to-pass matches that isSubscriptionCompatible
        // does not cover.
        return when (memberStatus) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION -> {
                // 定期契約中: パス・雑誌・通常のいずれかが該当すれば対象
                unPurchased && (isBothPassLicense(itemLicenseTypeData, licenseType) || isSubscriptionCompatible(itemLicenseTypeData, licenseType) || itemLicenseTypeData.hasNormal())
            }
            MemberStatus.MEMBER_STATUS_MAGAZINE -> {
                // 雑誌購読中: 雑誌・通常のいずれかが該当すれば対象
                unPurchased && (isSubscriptionCompatible(itemLicenseTypeData, licenseType) || itemLicenseTypeData.hasNormal())
            }
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION -> {
                // 未契約: 通常ライセンスのみ対象
                unPurchased && (itemLicenseTypeData.hasNormal())
            }
        }
    }
}
