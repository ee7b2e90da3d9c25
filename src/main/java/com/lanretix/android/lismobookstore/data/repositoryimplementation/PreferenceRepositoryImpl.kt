package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.content.Context
import android.content.SharedPreferences
import app.preference.LastSyncPreferenceKeys
import app.preference.ListPrefKey
import app.preference.PrefFloatKey
import app.preference.PrefKeys
import app.preference.PrefStringSetKey
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
import app.preference.PrefListKey
import app.repository.PreferenceRepository
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.UUID

/**
 * 設定ファイル（Preferences）へのアクセス
 *
 * All values live in one SharedPreferences file, each under its key constant's name. init must run
 * first (GarranoApplication.onCreate); reading or writing before that throws
 * UninitializedPropertyAccessException. Writes use apply, so they are visible to the next read at
 * once and reach the disk later.
 */
object PreferenceRepositoryImpl : PreferenceRepository {

    /** The file the default SharedPreferences of the package would use. */
    private const val PREFERENCES_NAME_SUFFIX = "_preferences"

    private lateinit var preferences: SharedPreferences

    /**
     * Lists are kept as JSON arrays. Classes with a generated adapter use it; other Kotlin classes
     * fall back to reflection.
     */
    private val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

    fun init(context: Context) {
        preferences = context.getSharedPreferences(
            context.packageName + PREFERENCES_NAME_SUFFIX,
            Context.MODE_PRIVATE
        )
    }

    // Int
    override fun getPrefInt(key: PrefIntKey): Int = preferences.getInt(key.name, 0)

    override fun setPrefInt(key: PrefIntKey, value: Int) {
        preferences.edit().putInt(key.name, value).apply()
    }

    override fun removePref(key: PrefIntKey) = remove(key.name)

    // Boolean
    override fun getPrefBoolean(key: PreferenceKeys): Boolean =
        preferences.getBoolean(key.name, key.defaultValue)

    override fun setPrefBoolean(key: PreferenceKeys, value: Boolean) {
        preferences.edit().putBoolean(key.name, value).apply()
    }

    override fun removePref(key: PreferenceKeys) = remove(key.name)

    // String
    override fun getPrefString(key: PrefKeys): String = preferences.getString(key.name, null) ?: ""

    override fun setPrefString(key: PrefKeys, value: String) {
        preferences.edit().putString(key.name, value).apply()
    }

    override fun removePref(key: PrefKeys) = remove(key.name)

    // Long
    override fun getPrefLong(key: LastSyncPreferenceKeys): Long =
        preferences.getLong(key.name, key.defaultValue)

    override fun setPrefLong(key: LastSyncPreferenceKeys, value: Long) {
        preferences.edit().putLong(key.name, value).apply()
    }

    override fun removePref(key: LastSyncPreferenceKeys) = remove(key.name)

    // Set<String>
    /**
     * A copy is returned, since the set SharedPreferences hands out must not be modified.
     */
    override fun getPrefStringSet(key: PrefStringSetKey): MutableSet<String>? =
        preferences.getStringSet(key.name, null)?.toMutableSet()

    override fun setPrefStringSet(key: PrefStringSetKey, value: MutableSet<String>) {
        preferences.edit().putStringSet(key.name, value.toSet()).apply()
    }

    override fun removePref(key: PrefStringSetKey) = remove(key.name)

    // List
    /**
     * Nothing stored, or JSON that does not parse as a list of clazz, reads as an empty list.
     */
    override fun <T> getPrefList(key: PrefListKey, clazz: Class<T>): MutableList<T> =
        readList(key.name, clazz) ?: mutableListOf()

    override fun <T> setPrefList(key: PrefListKey, clazz: Class<T>, list: List<T>) {
        preferences.edit().putString(key.name, listAdapter(clazz).toJson(list)).apply()
    }

    /**
     * Nothing stored, or JSON that does not parse as a list of clazz, reads as null.
     */
    override fun <T> getList(key: ListPrefKey, clazz: Class<T>): MutableList<T>? =
        readList(key.name, clazz)

    override fun removePref(key: ListPrefKey) = remove(key.name)

    // Float
    override fun removePref(key: PrefFloatKey) = remove(key.name)

    /**
     * Gives the recommend API a tracking id of its own: a new random id when value is true (after
     * a logout), otherwise a new one only while none is stored.
     */
    override fun setRecommendApiTrackingId(value: Boolean) {
        if (value || getPrefString(PrefKeys.PREF_NAME_RECOMMEND_API_TRACKING_ID).isEmpty()) {
            setPrefString(PrefKeys.PREF_NAME_RECOMMEND_API_TRACKING_ID, UUID.randomUUID().toString())
        }
    }

    /**
     * Stored under PREF_NAME_AUONE_TOKEN. null removes it; nothing stored reads as null.
     */
    override var auoneToken: String?
        get() = preferences.getString(PrefKeys.PREF_NAME_AUONE_TOKEN.name, null)
        set(value) {
            if (value == null) {
                removePref(PrefKeys.PREF_NAME_AUONE_TOKEN)
            } else {
                setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, value)
            }
        }

    /**
     * The request code for the next notification's PendingIntent. Each read returns the stored
     * code and stores the following one, counting from 1 up to 100000 and round again, the same
     * way ReceivePushUseCase advances it.
     */
    val pendingIntentRequestCode: Int
        get() {
            val code = getPrefInt(PrefIntKey.PREF_NAME_PENDING_INTENT_REQUEST_CODE)
            setPrefInt(PrefIntKey.PREF_NAME_PENDING_INTENT_REQUEST_CODE, (code % 100000) + 1)
            return code
        }

    private fun remove(name: String) {
        preferences.edit().remove(name).apply()
    }

    private fun <T> listAdapter(clazz: Class<T>): JsonAdapter<List<T>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, clazz))

    private fun <T> readList(name: String, clazz: Class<T>): MutableList<T>? {
        val json = preferences.getString(name, null) ?: return null
        return try {
            listAdapter(clazz).fromJson(json)?.toMutableList()
        } catch (e: Exception) {
            null
        }
    }
}
