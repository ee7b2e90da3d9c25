package app.preference

/**
 * String set preferences (PreferenceStore.getPrefStringSet / setPrefStringSet), stored under the
 * constant's name. Nothing stored reads as null.
 */
enum class PrefStringSetKey {
    /** 表示済み・非表示にしたコーチマーク (ManageCoachMarkUseCase.CoachMarkId の名前) */
    PREF_NAME_COACH_MARK_DONE,
    /** 更新があったコレクションID */
    PREF_NAME_ITEM_UPDATED_COLLECTION_IDS
}
