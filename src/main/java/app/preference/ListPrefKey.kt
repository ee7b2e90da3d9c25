package app.preference

/**
 * Lists read with PreferenceStore.getList, kept as a JSON array under the constant's name.
 * Nothing stored reads as null.
 */
enum class ListPrefKey {
    /** OPO プッシュの受信履歴 */
    KEY_PUSH_HISTORY_OPO,

    /** Repro プッシュの受信履歴 */
    KEY_PUSH_HISTORY_REPRO
}
