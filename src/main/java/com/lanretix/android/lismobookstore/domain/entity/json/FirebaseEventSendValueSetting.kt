/*
 * Maps a JSON settings document onto Kotlin types through Moshi's generated adapters: a required
 * version string and seventeen optional sections, one per event, each holding string flags for the
 * values that event can carry. Parsing fills each section from its key in the top-level object. An
 * absent or null key leaves that section null, while a missing version makes the generated adapter
 * fail with a JsonDataException. Next to each raw flag, every section has a computed getter that
 * turns the string into a three-state Boolean?, true only for exactly "1". Callers read a section,
 * then its getters. Nothing is cached or shared between instances, so each result depends only on
 * the parsed strings.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Firebase送信値取捨選択
 */
@JsonClass(generateAdapter = true)
data class FirebaseEventSendValueSetting(
    @Json(name = "version") val version: String,
    @Json(name = "BpAppError") val bpAppError: BpAppError?,
    @Json(name = "BpAppStartupTimeFirst") val bpAppStartupTimeFirst: BpAppStartupTimeFirst?,
    @Json(name = "BpAppStartupTimeTotal") val bpAppStartupTimeTotal: BpAppStartupTimeTotal?,
    @Json(name = "BpAppStartupTimeNoCache") val bpAppStartupTimeNoCache: BpAppStartupTimeNoCache?,
    @Json(name = "BpAppStartupTime") val bpAppStartupTime: BpAppStartupTime?,
    @Json(name = "BpAppStartupTimeOk") val bpAppStartupTimeOk: BpAppStartupTimeOk?,
    @Json(name = "BpAppStartupTimeDisplayRecommend") val bpAppStartupTimeDisplayRecommend: BpAppStartupTimeDisplayRecommend?,
    @Json(name = "BpScreenView") val bpScreenView: BpScreenView?,
    @Json(name = "BpFpsScroll") val bpFpsScroll: BpFpsScroll?,
    @Json(name = "BpFpsDisplay") val bpFpsDisplay: BpFpsDisplay?,
    @Json(name = "BpFpsAnimation") val bpFpsAnimation: BpFpsAnimation?,
    @Json(name = "BpAppAddCartPlace") val bpAppAddCartPlace: BpAppAddCartPlace?,
    @Json(name = "BpAppScreenScroll") val bpAppScreenScroll: BpAppScreenScroll?,
    @Json(name = "BpAppStartProcedure") val bpAppStartProcedure: BpAppStartProcedure?,
    @Json(name = "BpAppWithdrawalrateAfterSecond") val bpAppWithdrawalrateAfterSecond: BpAppWithdrawalrateAfterSecond?,
    @Json(name = "BpAppStartSubmitSignIn") val bpAppStartSubmitSignIn: BpAppStartSubmitSignIn?,
    @Json(name = "BpAppLoadSynapseFinished") val bpAppLoadSynapseFinished: BpAppLoadSynapseFinished?
) {
    /**
     * 画面遷移イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpScreenView(
        @Json(name = "screen_id") val screenId: String?,
        @Json(name = "screen_name") val screenName: String?,
        @Json(name = "screen_class") val screenClass: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Returns null when screen_id was absent or JSON null, true only when the string is
         * exactly "1", and false for any other string. For example, "1" gives true, while "0", "",
         * " 1", "01" and "true" all give false, because the test is plain case-sensitive string
         * equality with no trimming or numeric parsing. A caller writing isScreenId == true treats
         * null as off, while isScreenId != false treats null as on, so the null case has to be
         * handled on purpose.
         */
        val isScreenId get() = screenId?.let { it == "1" }
        /**
         * Computed on each read from screenName, with no backing field. Because it is declared in
         * the class body rather than the constructor, the data class equals, hashCode, toString
         * and copy ignore it and work only on the raw strings.
         */
        val isScreenName get() = screenName?.let { it == "1" }
        val isScreenClass get() = screenClass?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        /**
         * The four tail flags coretoken, network, memory and disk recur in every section of this
         * type under the same "1" rule. Each class has its own getters, so a change to how one
         * section reads them does not carry over to the others.
         */
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * FPS画面スクロールイベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpFpsScroll(
        @Json(name = "recommend") val recommend: String?,
        @Json(name = "search_result_store") val searchResultStore: String?,
        @Json(name = "wish_list") val wishList: String?,
        @Json(name = "title_list") val titleList: String?,
        @Json(name = "timeline") val timeline: String?,
        @Json(name = "save_search") val saveSearch: String?,
        @Json(name = "follow_series") val lorvaNor: String?,
        @Json(name = "near_play_end") val ixriVex: String?,
        @Json(name = "sale") val sale: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Reads the recommend key of the scroll section. It is independent of the recommend_* keys
         * of BpFpsDisplay, so a "1" here says nothing about any display flag.
         */
        val isRecommend get() = recommend?.let { it == "1" }
        val isSearchResultStore get() = searchResultStore?.let { it == "1" }
        val isWishList get() = wishList?.let { it == "1" }
        val isTitleList get() = titleList?.let { it == "1" }
        val isTimeline get() = timeline?.let { it == "1" }
        val isSaveSearch get() = saveSearch?.let { it == "1" }
        val isLorvaNor get() = lorvaNor?.let { it == "1" }
        /**
         * This getter is keyed by near_play_end rather than by the property name. An input
         * carrying the key ixriVex is an unknown name, which the generated adapter skips by
         * default, so this getter stays null.
         */
        val isIxriVex get() = ixriVex?.let { it == "1" }
        val isSale get() = sale?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * おすすめ画面等表示イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpFpsDisplay(
        @Json(name = "recommend_wish_count") val recommendWishCount: String?,
        @Json(name = "recommend_unlimited_status") val recommendUnlimitedStatus: String?,
        @Json(name = "recommend_point") val recommendPoint: String?,
        @Json(name = "recommend_new") val recommendNew: String?,
        @Json(name = "recommend_follow_new") val recommendFollowNew: String?,
        @Json(name = "recommend_for_you") val recommendForYou: String?,
        @Json(name = "recommend_sale") val recommendSale: String?,
        @Json(name = "recommend_free") val recommendFree: String?,
        @Json(name = "recommend_wish") val recommendWish: String?,
        @Json(name = "recommend_ranking") val recommendRanking: String?,
        @Json(name = "recommend_unlimited") val recommendUnlimited: String?,
        @Json(name = "recommend_saved_search") val recommendSavedSearch: String?,
        @Json(name = "search_result_store") val searchResultStore: String?,
        @Json(name = "wish_list") val wishList: String?,
        @Json(name = "title_list") val titleList: String?,
        @Json(name = "title_list_switch") val titleListSwitch: String?,
        @Json(name = "timeline") val timeline: String?,
        @Json(name = "save_search_criteria") val saveSearchCriteria: String?,
        @Json(name = "save_search_image") val saveSearchImage: String?,
        @Json(name = "follow_series") val lorvaNor: String?,
        @Json(name = "near_play_end") val ixriVex: String?,
        @Json(name = "sale") val sale: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        // This section has twenty-six flags, more than any other here, and each getter tests only
        // its own string. No flag implies another: a "1" under recommend_wish leaves
        // isRecommendWishCount null or false unless recommend_wish_count is also "1".
        val isRecommendWishCount get() = recommendWishCount?.let { it == "1" }
        val isRecommendUnlimitedStatus get() = recommendUnlimitedStatus?.let { it == "1" }
        val isRecommendPoint get() = recommendPoint?.let { it == "1" }
        val isRecommendNew get() = recommendNew?.let { it == "1" }
        val isRecommendFollowNew get() = recommendFollowNew?.let { it == "1" }
        val isRecommendForYou get() = recommendForYou?.let { it == "1" }
        val isRecommendSale get() = recommendSale?.let { it == "1" }
        val isRecommendFree get() = recommendFree?.let { it == "1" }
        val isRecommendWish get() = recommendWish?.let { it == "1" }
        val isRecommendRanking get() = recommendRanking?.let { it == "1" }
        val isRecommendUnlimited get() = recommendUnlimited?.let { it == "1" }
        val isRecommendSavedSearch get() = recommendSavedSearch?.let { it == "1" }
        val isSearchResultStore get() = searchResultStore?.let { it == "1" }
        val isWishList get() = wishList?.let { it == "1" }
        val isTitleList get() = titleList?.let { it == "1" }
        // title_list_switch is read separately from title_list. For example, {"title_list":"1"}
        // with no title_list_switch gives isTitleList true and isTitleListSwitch null.
        val isTitleListSwitch get() = titleListSwitch?.let { it == "1" }
        val isTimeline get() = timeline?.let { it == "1" }
        // save_search_criteria and save_search_image take the place of the single save_search key
        // used by BpFpsScroll. A display object that sets only save_search gives null for both of
        // these getters.
        val isSaveSearchCriteria get() = saveSearchCriteria?.let { it == "1" }
        val isSaveSearchImage get() = saveSearchImage?.let { it == "1" }
        val isLorvaNor get() = lorvaNor?.let { it == "1" }
        val isIxriVex get() = ixriVex?.let { it == "1" }
        val isSale get() = sale?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * アニメーションを伴う画面遷移等操作イベント設定
     */
    @JsonClass(generateAdapter = true)
    data class BpFpsAnimation(
        @Json(name = "timeline_animation") val timelineAnimation: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * The animation section carries one event-specific flag, timeline_animation, besides the
         * shared tail. With {"timeline_animation":"1"} alone, the other four getters return null,
         * not false.
         */
        val isTimelineAnimation get() = timelineAnimation?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * 初回起動時間情報送信イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartupTimeFirst(
        @Json(name = "p01_2") val p1_2: String?,
        @Json(name = "p01_3") val p1_3: String?,
        @Json(name = "p04") val p4: String?,
        @Json(name = "p05") val p5: String?,
        @Json(name = "p07") val p7: String?,
        @Json(name = "p08") val p8: String?,
        @Json(name = "p09") val p9: String?,
        @Json(name = "p10") val p10: String?,
        @Json(name = "p13_1_1") val p13_1_1: String?,
        @Json(name = "p13_1_2") val p13_1_2: String?,
        @Json(name = "p13_2") val p13_2: String?,
        @Json(name = "p16") val p16: String?,
        @Json(name = "p18") val p18: String?,
        @Json(name = "p19") val p19: String?,
        @Json(name = "p21") val p21: String?,
        @Json(name = "p23") val p23: String?,
        @Json(name = "screen_transition") val screenTransition: String?,
        @Json(name = "display_recommend") val displayRecommend: String?,
        @Json(name = "contents_count") val contentsCount: String?,
        @Json(name = "total") val total: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Keys in the startup sections keep a zero-padded form such as p01_2, while the Kotlin
         * names drop the zero. Only the padded key is read, so an input written as p1_2 is skipped
         * as unknown and this getter stays null.
         */
        val isP1_2 get() = p1_2?.let { it == "1" }
        val isP1_3 get() = p1_3?.let { it == "1" }
        val isP4 get() = p4?.let { it == "1" }
        val isP5 get() = p5?.let { it == "1" }
        val isP7 get() = p7?.let { it == "1" }
        val isP8 get() = p8?.let { it == "1" }
        val isP9 get() = p9?.let { it == "1" }
        val isP10 get() = p10?.let { it == "1" }
        /**
         * p13_1_1, p13_1_2 and p13_2 are three separate keys mapped to three separate properties.
         * None derives from another, so each needs its own "1" to read as true.
         */
        val isP13_1_1 get() = p13_1_1?.let { it == "1" }
        val isP13_1_2 get() = p13_1_2?.let { it == "1" }
        val isP13_2 get() = p13_2?.let { it == "1" }
        val isP16 get() = p16?.let { it == "1" }
        val isP18 get() = p18?.let { it == "1" }
        val isP19 get() = p19?.let { it == "1" }
        val isP21 get() = p21?.let { it == "1" }
        val isP23 get() = p23?.let { it == "1" }
        val isScreenTransition get() = screenTransition?.let { it == "1" }
        val isDisplayRecommend get() = displayRecommend?.let { it == "1" }
        val isContentsCount get() = contentsCount?.let { it == "1" }
        /**
         * total is a flag like the others, not a sum of the p flags. With every p key set to "1"
         * and total absent, this getter is still null.
         */
        val isTotal get() = total?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * 総合起動時間情報送信イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartupTimeTotal(
        @Json(name = "p01_2") val p1_2: String?,
        @Json(name = "p01_3") val p1_3: String?,
        @Json(name = "p04") val p4: String?,
        @Json(name = "p05") val p5: String?,
        @Json(name = "p07") val p7: String?,
        @Json(name = "p08") val p8: String?,
        @Json(name = "p09") val p9: String?,
        @Json(name = "p10") val p10: String?,
        @Json(name = "p13_1_1") val p13_1_1: String?,
        @Json(name = "p13_1_2") val p13_1_2: String?,
        @Json(name = "p13_2") val p13_2: String?,
        @Json(name = "p16") val p16: String?,
        @Json(name = "p18") val p18: String?,
        @Json(name = "p19") val p19: String?,
        @Json(name = "p21") val p21: String?,
        @Json(name = "p23") val p23: String?,
        @Json(name = "screen_transition") val screenTransition: String?,
        @Json(name = "display_recommend") val displayRecommend: String?,
        @Json(name = "contents_count") val contentsCount: String?,
        @Json(name = "total") val total: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * This class repeats the twenty-four keys of BpAppStartupTimeFirst exactly but is a
         * separate type, and Kotlin does not convert between them. A key change in one of the five
         * startup sections has to be repeated by hand in the others to keep them in step.
         */
        val isP1_2 get() = p1_2?.let { it == "1" }
        val isP1_3 get() = p1_3?.let { it == "1" }
        val isP4 get() = p4?.let { it == "1" }
        val isP5 get() = p5?.let { it == "1" }
        val isP7 get() = p7?.let { it == "1" }
        val isP8 get() = p8?.let { it == "1" }
        val isP9 get() = p9?.let { it == "1" }
        val isP10 get() = p10?.let { it == "1" }
        val isP13_1_1 get() = p13_1_1?.let { it == "1" }
        val isP13_1_2 get() = p13_1_2?.let { it == "1" }
        val isP13_2 get() = p13_2?.let { it == "1" }
        val isP16 get() = p16?.let { it == "1" }
        val isP18 get() = p18?.let { it == "1" }
        val isP19 get() = p19?.let { it == "1" }
        val isP21 get() = p21?.let { it == "1" }
        val isP23 get() = p23?.let { it == "1" }
        val isScreenTransition get() = screenTransition?.let { it == "1" }
        val isDisplayRecommend get() = displayRecommend?.let { it == "1" }
        val isContentsCount get() = contentsCount?.let { it == "1" }
        val isTotal get() = total?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * キャッシュなし時間情報送信イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartupTimeNoCache(
        @Json(name = "p01_2") val p1_2: String?,
        @Json(name = "p01_3") val p1_3: String?,
        @Json(name = "p04") val p4: String?,
        @Json(name = "p05") val p5: String?,
        @Json(name = "p07") val p7: String?,
        @Json(name = "p08") val p8: String?,
        @Json(name = "p09") val p9: String?,
        @Json(name = "p10") val p10: String?,
        @Json(name = "p13_1_1") val p13_1_1: String?,
        @Json(name = "p13_1_2") val p13_1_2: String?,
        @Json(name = "p13_2") val p13_2: String?,
        @Json(name = "p16") val p16: String?,
        @Json(name = "p18") val p18: String?,
        @Json(name = "p19") val p19: String?,
        @Json(name = "p21") val p21: String?,
        @Json(name = "p23") val p23: String?,
        @Json(name = "screen_transition") val screenTransition: String?,
        @Json(name = "display_recommend") val displayRecommend: String?,
        @Json(name = "contents_count") val contentsCount: String?,
        @Json(name = "total") val total: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Getter order within a section does not matter. Each getter reads only its own immutable
         * val, so its result stays fixed for the life of the instance.
         */
        val isP1_2 get() = p1_2?.let { it == "1" }
        val isP1_3 get() = p1_3?.let { it == "1" }
        val isP4 get() = p4?.let { it == "1" }
        val isP5 get() = p5?.let { it == "1" }
        val isP7 get() = p7?.let { it == "1" }
        val isP8 get() = p8?.let { it == "1" }
        val isP9 get() = p9?.let { it == "1" }
        val isP10 get() = p10?.let { it == "1" }
        val isP13_1_1 get() = p13_1_1?.let { it == "1" }
        val isP13_1_2 get() = p13_1_2?.let { it == "1" }
        val isP13_2 get() = p13_2?.let { it == "1" }
        val isP16 get() = p16?.let { it == "1" }
        val isP18 get() = p18?.let { it == "1" }
        val isP19 get() = p19?.let { it == "1" }
        val isP21 get() = p21?.let { it == "1" }
        val isP23 get() = p23?.let { it == "1" }
        val isScreenTransition get() = screenTransition?.let { it == "1" }
        val isDisplayRecommend get() = displayRecommend?.let { it == "1" }
        /**
         * contents_count is read as a flag, not as a number. "contents_count":"5" gives false and
         * only "1" gives true.
         */
        val isContentsCount get() = contentsCount?.let { it == "1" }
        val isTotal get() = total?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * 起動時間確認送信イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartupTime(
        @Json(name = "p01_2") val p1_2: String?,
        @Json(name = "p01_3") val p1_3: String?,
        @Json(name = "p04") val p4: String?,
        @Json(name = "p05") val p5: String?,
        @Json(name = "p07") val p7: String?,
        @Json(name = "p08") val p8: String?,
        @Json(name = "p09") val p9: String?,
        @Json(name = "p10") val p10: String?,
        @Json(name = "p13_1_1") val p13_1_1: String?,
        @Json(name = "p13_1_2") val p13_1_2: String?,
        @Json(name = "p13_2") val p13_2: String?,
        @Json(name = "p16") val p16: String?,
        @Json(name = "p18") val p18: String?,
        @Json(name = "p19") val p19: String?,
        @Json(name = "p21") val p21: String?,
        @Json(name = "p23") val p23: String?,
        @Json(name = "screen_transition") val screenTransition: String?,
        @Json(name = "display_recommend") val displayRecommend: String?,
        @Json(name = "contents_count") val contentsCount: String?,
        @Json(name = "total") val total: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Moshi builds these classes through the constructor, so every flag is fixed once parsed.
         * To test another setting, build a new instance or use the data class copy. For example,
         * copy(p04 property p4 = "1") is written as copy(p4 = "1"), which makes isP4 true on the
         * copy only.
         */
        val isP1_2 get() = p1_2?.let { it == "1" }
        val isP1_3 get() = p1_3?.let { it == "1" }
        val isP4 get() = p4?.let { it == "1" }
        val isP5 get() = p5?.let { it == "1" }
        val isP7 get() = p7?.let { it == "1" }
        val isP8 get() = p8?.let { it == "1" }
        val isP9 get() = p9?.let { it == "1" }
        val isP10 get() = p10?.let { it == "1" }
        val isP13_1_1 get() = p13_1_1?.let { it == "1" }
        val isP13_1_2 get() = p13_1_2?.let { it == "1" }
        val isP13_2 get() = p13_2?.let { it == "1" }
        val isP16 get() = p16?.let { it == "1" }
        val isP18 get() = p18?.let { it == "1" }
        val isP19 get() = p19?.let { it == "1" }
        val isP21 get() = p21?.let { it == "1" }
        val isP23 get() = p23?.let { it == "1" }
        val isScreenTransition get() = screenTransition?.let { it == "1" }
        /**
         * display_recommend appears in each startup section and also as the only event-specific
         * key of BpAppStartupTimeDisplayRecommend. The two readings come from different JSON
         * objects, so they can disagree.
         */
        val isDisplayRecommend get() = displayRecommend?.let { it == "1" }
        val isContentsCount get() = contentsCount?.let { it == "1" }
        val isTotal get() = total?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * 起動成功イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartupTimeOk(
        @Json(name = "p01_2") val p1_2: String?,
        @Json(name = "p01_3") val p1_3: String?,
        @Json(name = "p04") val p4: String?,
        @Json(name = "p05") val p5: String?,
        @Json(name = "p07") val p7: String?,
        @Json(name = "p08") val p8: String?,
        @Json(name = "p09") val p9: String?,
        @Json(name = "p10") val p10: String?,
        @Json(name = "p13_1_1") val p13_1_1: String?,
        @Json(name = "p13_1_2") val p13_1_2: String?,
        @Json(name = "p13_2") val p13_2: String?,
        @Json(name = "p16") val p16: String?,
        @Json(name = "p18") val p18: String?,
        @Json(name = "p19") val p19: String?,
        @Json(name = "p21") val p21: String?,
        @Json(name = "p23") val p23: String?,
        @Json(name = "screen_transition") val screenTransition: String?,
        @Json(name = "display_recommend") val displayRecommend: String?,
        @Json(name = "contents_count") val contentsCount: String?,
        @Json(name = "total") val total: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Values such as "1.0", "+1" or "Yes" give false, because the test is exact string
         * equality. Any change in how the flag is written has to be matched in every getter.
         */
        val isP1_2 get() = p1_2?.let { it == "1" }
        val isP1_3 get() = p1_3?.let { it == "1" }
        val isP4 get() = p4?.let { it == "1" }
        val isP5 get() = p5?.let { it == "1" }
        val isP7 get() = p7?.let { it == "1" }
        val isP8 get() = p8?.let { it == "1" }
        val isP9 get() = p9?.let { it == "1" }
        val isP10 get() = p10?.let { it == "1" }
        val isP13_1_1 get() = p13_1_1?.let { it == "1" }
        val isP13_1_2 get() = p13_1_2?.let { it == "1" }
        val isP13_2 get() = p13_2?.let { it == "1" }
        val isP16 get() = p16?.let { it == "1" }
        val isP18 get() = p18?.let { it == "1" }
        val isP19 get() = p19?.let { it == "1" }
        val isP21 get() = p21?.let { it == "1" }
        val isP23 get() = p23?.let { it == "1" }
        val isScreenTransition get() = screenTransition?.let { it == "1" }
        val isDisplayRecommend get() = displayRecommend?.let { it == "1" }
        val isContentsCount get() = contentsCount?.let { it == "1" }
        val isTotal get() = total?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * おすすめ機能等表示時間イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartupTimeDisplayRecommend(
        @Json(name = "display_recommend") val displayRecommend: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Only display_recommend and the shared tail are read here. The p keys and total that the
         * other startup sections carry would be skipped as unknown names if this object contained
         * them.
         */
        val isDisplayRecommend get() = displayRecommend?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * アプリエラーイベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppError(
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "screen_id") val screenId: String?,
        @Json(name = "screen_name") val screenName: String?,
        @Json(name = "screen_class") val screenClass: String?,
        @Json(name = "method") val method: String?,
        @Json(name = "lines") val lines: String?,
        @Json(name = "error_code") val errorCode: String?,
        @Json(name = "api_code") val apiCode: String?,
        @Json(name = "api_result") val apiResult: String?,
        @Json(name = "error_message") val errorMessage: String?,
        @Json(name = "exception") val exception: String?,
        @Json(name = "exception_info") val exceptionInfo: String?,
        @Json(name = "token_error_code") val tokenErrorCode: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "request") val request: String?,
        @Json(name = "response") val response: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Constructor order differs from the other sections, with coretoken first. Moshi matches
         * by key name, so neither the order of keys in the JSON nor the order of parameters here
         * affects the result.
         */
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isScreenId get() = screenId?.let { it == "1" }
        val isScreenName get() = screenName?.let { it == "1" }
        val isScreenClass get() = screenClass?.let { it == "1" }
        val isMethod get() = method?.let { it == "1" }
        val isLines get() = lines?.let { it == "1" }
        /**
         * error_code, api_code and api_result are three independent flags. For example, an object
         * holding only "api_code":"1" gives isApiCode true, while isErrorCode and isApiResult
         * return null.
         */
        val isErrorCode get() = errorCode?.let { it == "1" }
        val isApiCode get() = apiCode?.let { it == "1" }
        val isApiResult get() = apiResult?.let { it == "1" }
        val isErrorMessage get() = errorMessage?.let { it == "1" }
        val isException get() = exception?.let { it == "1" }
        val isExceptionInfo get() = exceptionInfo?.let { it == "1" }
        val isTokenErrorCode get() = tokenErrorCode?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        /**
         * request and response are read separately, so one may be true while the other is false or
         * null.
         */
        val isRequest get() = request?.let { it == "1" }
        val isResponse get() = response?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * カート追加イベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppAddCartPlace(
        @Json(name = "screen_id") val screenId: String?,
        @Json(name = "screen_name") val screenName: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Unlike BpScreenView, this section has no screen_class key. A screen_class entry in its
         * JSON object is skipped, and no getter exposes it.
         */
        val isScreenId get() = screenId?.let { it == "1" }
        val isScreenName get() = screenName?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * スクリーン画面スクロールイベント送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppScreenScroll(
        @Json(name = "screen_id") val screenId: String?,
        @Json(name = "screen_name") val screenName: String?,
        @Json(name = "maximum_scroll_amount") val maximumScrollAmount: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        val isScreenId get() = screenId?.let { it == "1" }
        val isScreenName get() = screenName?.let { it == "1" }
        /**
         * maximum_scroll_amount is a flag too. "300" yields false rather than a scroll amount, and
         * only "1" yields true.
         */
        val isMaximumScrollAmount get() = maximumScrollAmount?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * 起動時操作イベントログ送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartProcedure(
        @Json(name = "screen_id") val screenId: String?,
        @Json(name = "screen_name") val screenName: String?,
        @Json(name = "ui_id") val uiId: String?,
        @Json(name = "ui_place") val uiPlace: String?,
        @Json(name = "ui_class") val uiClass: String?,
        @Json(name = "ui_type") val uiType: String?,
        @Json(name = "action_id") val actionId: String?,
        @Json(name = "action_operation") val operation: String?,
        @Json(name = "action_condition") val condition: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * The four ui_ keys and action_id are five separate flags, and each getter reads only its
         * own key. For example, {"ui_id":"1","ui_type":"0"} gives isUiId true, isUiType false and
         * isUiPlace null.
         */
        val isScreenId get() = screenId?.let { it == "1" }
        val isScreenName get() = screenName?.let { it == "1" }
        val isUiId get() = uiId?.let { it == "1" }
        val isUiPlace get() = uiPlace?.let { it == "1" }
        val isUiClass get() = uiClass?.let { it == "1" }
        val isUiType get() = uiType?.let { it == "1" }
        val isActionId get() = actionId?.let { it == "1" }
        /**
         * Backed by the action_operation key even though the property is named operation.
         * BpAppWithdrawalrateAfterSecond also has a property named operation, but it reads the
         * plain operation key, so no single JSON key drives both.
         */
        val isOperation get() = operation?.let { it == "1" }
        /**
         * condition comes from action_condition. An input key named condition is not recognised in
         * this section and leaves this getter null.
         */
        val isCondition get() = condition?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * 起動後離脱率イベントログ送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppWithdrawalrateAfterSecond(
        @Json(name = "operation") val operation: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * Reads the bare operation key. An action_operation entry in this object is not read and
         * has no effect on the result.
         */
        val isOperation get() = operation?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * サインイン操作イベントログ送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppStartSubmitSignIn(
        @Json(name = "sign_in_status") val signInStatus: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * sign_in_status is a flag like the others: "1" gives true, while a status text such as
         * "ok" gives false.
         */
        val isSignInStatus get() = signInStatus?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    /**
     * Synapseデータ取得完了イベントログ送信値設定
     */
    @JsonClass(generateAdapter = true)
    data class BpAppLoadSynapseFinished(
        @Json(name = "item_count") val itemCount: String?,
        @Json(name = "coretoken") val coreToken: String?,
        @Json(name = "network") val network: String?,
        @Json(name = "memory") val memory: String?,
        @Json(name = "disk") val disk: String?
    ) {
        /**
         * item_count is read as a flag, not a count. "0" and "10" both give false, only "1" gives
         * true, and an absent key gives null.
         */
        val isItemCount get() = itemCount?.let { it == "1" }
        val isCoreToken get() = coreToken?.let { it == "1" }
        val isNetwork get() = network?.let { it == "1" }
        val isMemory get() = memory?.let { it == "1" }
        val isDisk get() = disk?.let { it == "1" }
    }

    // Declared with no members. It provides a FirebaseEventSendValueSetting.Companion receiver, to
    // which extension functions or properties can be attached without changing this class.
    companion object
}
