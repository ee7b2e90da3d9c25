/*
 * Declares typed preference access. Each key type gets its own getter, setter and removePref
 * overload, so the class of the key decides which value type is read, written or removed.
 */
package app.repository

import app.preference.LastSyncPreferenceKeys
import app.preference.ListPrefKey
import app.preference.PrefFloatKey
import app.preference.PrefKeys
import app.preference.PrefStringSetKey
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.preference.PrefListKey

/**
 * Preferenceの情報を取り扱うためのクラス
 */
interface PreferenceStore {
    fun getPrefInt(key: PrefIntKey): Int
    fun setPrefInt(key: PrefIntKey, value: Int)
    fun removePref(key: PrefIntKey)
    fun getPrefBoolean(key: PreferenceKeys): Boolean
    fun setPrefBoolean(key: PreferenceKeys, value: Boolean)
    fun removePref(key: PreferenceKeys)
    fun getPrefString(key: PrefKeys): String
    fun setPrefString(key: PrefKeys, value: String)
    fun removePref(key: PrefKeys)
    fun getPrefLong(key: LastSyncPreferenceKeys): Long
    fun setPrefLong(key: LastSyncPreferenceKeys, value: Long)
    fun removePref(key: LastSyncPreferenceKeys)
    /**
     * Unlike the Int, Boolean, String and Long getters, this one returns a nullable set, so
     * callers must handle null.
     */
    fun getPrefStringSet(key: PrefStringSetKey): MutableSet<String>?
    fun setPrefStringSet(key: PrefStringSetKey, value: MutableSet<String>)
    fun removePref(key: PrefStringSetKey)
    fun <T> getPrefList(key: PrefListKey, clazz: Class<T>): MutableList<T>
    fun <T> setPrefList(key: PrefListKey, clazz: Class<T>, list: List<T>)
    /**
     * getList returns a nullable list, while getPrefList returns a non-null one, and the two take
     * different key types.
     */
    fun <T> getList(key: ListPrefKey, clazz: Class<T>): MutableList<T>?
    fun removePref(key: ListPrefKey)
    /**
     * PrefFloatKey has only a removePref here, with no getter or setter.
     */
    fun removePref(key: PrefFloatKey)
    fun setRecommendApiTrackingId(value: Boolean)

    var auoneToken: String?
}
