package app.preference

/**
 * String set preferences (PreferenceStore.getPrefStringSet / setPrefStringSet), stored under the
 * constant's name. Nothing stored reads as null.
 */
enum class PrefStringSetKey {
    /** 更新があったコレクションID */
    PREF_NAME_ITEM_UPDATED_COLLECTION_IDS
}
