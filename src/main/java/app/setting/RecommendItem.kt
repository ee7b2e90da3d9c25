package app.setting

import app.preference.PreferenceKeys

/**
 * The sections of the store's recommend page that the user can show or hide
 * (RecommendSettingPresenter lists them in this order). Each keeps its flag under its own
 * preference key, shown by default.
 */
enum class RecommendItem(val prefKey: PreferenceKeys, val title: String) {
    NEW(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_FOR_YOU, "New arrivals for you"),
    SEARCH_CRITERIA(PreferenceKeys.PREF_KEY_SHOW_SAVED_SEARCH_CRITERIA, "Saved search criteria"),
    FOLLOW(PreferenceKeys.PREF_KEY_SHOW_NEWLY_ARRIVED_BOOK_IN_FOLLOW, "New arrivals in followed series"),
    FOR_YOU(PreferenceKeys.PREF_KEY_SHOW_RECOMMEND_BOOK_FOR_YOU, "Recommended for you"),
    SALE(PreferenceKeys.PREF_KEY_SHOW_POPULAR_ON_SALE_BOOK, "Popular books on sale"),
    FREE(PreferenceKeys.PREF_KEY_SHOW_POPULAR_FREE_BOOK, "Popular free books"),
    WISH(PreferenceKeys.PREF_KEY_SHOW_FAVORITE_BOOK, "Books on your wish list"),
    RANKING(PreferenceKeys.PREF_KEY_SHOW_RANKING, "Ranking"),
    UNLIMITED(PreferenceKeys.PREF_KEY_SHOW_POPULAR_TITLE_IN_ALL_YOU_CAN_READ_PLAN, "Popular in the all-you-can-read plan")
}
