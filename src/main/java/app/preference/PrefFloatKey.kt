package app.preference

/**
 * Float preferences. The app only removes them (PreferenceStore.removePref).
 */
enum class PrefFloatKey {
    /** ビューアの明るさ */
    SHARED_PREF_BRIGHTVALUE_FLOAT
}
