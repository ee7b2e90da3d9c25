/*
 * Keeps per-type content lists as JSON files on disk and records, per type, when each was last
 * stored. Each ContentType maps to a file in one of three subfolders (base, current, backup) and
 * to a date preference key. Storing serializes with Moshi, writes the file and then stamps the
 * date. isUseCache and parseContentsFile read back only the CURRENT file. Backup and restore move
 * that file to and from the backup folder, so after a backup the current file is gone until it is
 * restored or stored again.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.text.format.DateUtils
import app.preference.LastSyncPreferenceKeys.*
import app.recommend.ContentKinds.ContentType
import app.repository.ContentsFileCache
import app.repository.PreferenceStore
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Single
import timber.log.Timber
import java.io.File
import io.reactivex.rxjava3.schedulers.Schedulers

class RecommendCacheRepositoryImpl(val preferenceRepository: PreferenceStore) :
    ContentsFileCache {

    /**
     * The path is plain string concatenation with no separator added, e.g. CURRENT gives the
     * recommend directory, then "current/", then the type's file name. Any exception yields null,
     * which every caller here treats as nothing to do.
     */
    private fun getCacheFile(contentType: ContentType, fileType: FileType): File? {
        return try {
            File("${FileRepositoryImpl.getRecommendFileDir()}${fileType.subFolderName}${contentType.getFileName()}")
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Types not listed map to null, so setLastSyncDate ignores them, getLastSyncDate skips them
     * and isUseCache returns false for them.
     */
    private fun getStoreDatePreferenceKey(recommendType: ContentType) =
        when (recommendType) {
            ContentType.FOR_YOU -> PREF_KEY_GET_RECOMMEND_BOOK_FOR_YOU_DATE
            ContentType.NEW -> PREF_KEY_GET_NEWLY_ARRIVED_BOOK_FOR_YOU_DATE
            ContentType.SALE -> PREF_KEY_GET_POPULAR_ON_SALE_BOOK_DATE
            ContentType.FREE -> PREF_KEY_GET_POPULAR_FREE_BOOK_DATE
            ContentType.UNLIMITED_MAGAZINE -> PREF_KEY_GET_MAGAZINE_POPULAR_UNLIMITED_DATE
            ContentType.UNLIMITED_COMICS -> PREF_KEY_GET_COMIC_POPULR_UNLIMITED_DATE
            ContentType.UNLIMITED_NOVEL -> PREF_KEY_GET_NOVEL_POPULR_UNLIMITED_DATE
            ContentType.UNLIMITED_BUSINESS ->PREF_KEY_GET_BUSINESS_POPULR_UNLIMITED_DATE
            ContentType.FREE_LADIES_COMICS -> PREF_KEY_GET_LOGOUT_FREE_COMIC_FOR_FEMALE_DATE
            ContentType.FREE_MENS_COMICS -> PREF_KEY_GET_LOGOUT_FREE_COMIC_FOR_MALE_DATE
            ContentType.FREE_NOVEL -> PREF_KEY_GET_LOGOUT_FREE_NOVEL_DATE
            ContentType.FREE_BUSINESS -> PREF_KEY_GET_LOGOUT_FREE_BUSINESS_DATE
            ContentType.RANKING_COMIC -> PREF_KEY_GET_COMIC_RANKING_DATE
            ContentType.RANKING_NOVEL -> PREF_KEY_GET_NOVEL_RANKING_DATE
            ContentType.RANKING_BUSINESS -> PREF_KEY_GET_BUSINESS_RANKING_DATE
            ContentType.FOLLOW -> PREF_KEY_GET_NEWLY_ARRIVED_FOLLOWING_TITLE_DATE
            ContentType.WISH -> PREF_KEY_GET_FAVORITE_DATE
            ContentType.USER_STATUS -> PREF_KEY_GET_USER_PLAN_DATE
            ContentType.SEARCH_CRITERIA -> PREF_KEY_GET_SAVED_SEARCH_CRITERIA_DATE
            else -> null
        }

    /**
     * Any exception from the file check, the preference read or the date check is logged and
     * treated as no usable cache.
     */
    override fun isUseCache(contentType: ContentType): Boolean {
        return try {
            val cacheFile = getCacheFile(contentType, FileType.CURRENT)

            // The cache counts only if the CURRENT file exists and this type's stored date passes
            // the grace-period check: the file was stored in the current month (a grace of 0
            // months). A type with no preference key makes the whole method return false.
            cacheFile?.exists() == true &&
                    CalendarUtil.isWithinGracePeriod(
                        currentDate = System.currentTimeMillis(),
                        targetDate = getStoreDatePreferenceKey(contentType)
                            ?.run { preferenceRepository.getPrefLong(this) }
                            ?: return false,
                        month = 0
                    )
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    // Emits the oldest stored sync date among the given types, or 0 when none lies in the past
    override fun getLastSyncDate(recommendTypeList: List<ContentType>): Single<Long> {
        // Starting one day ahead of now means any real stored date replaces it; with an empty list
        // or no keyed types it stays in the future and 0 is emitted.
        return Single.create<Long> { emitter ->
            var lastDate = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS

            // Example: stored dates 500 and 1000 leave lastDate at 500, which is in the past and
            // so is emitted.
            recommendTypeList.forEach { recommendType ->
                getStoreDatePreferenceKey(recommendType)?.run {
                    val date = preferenceRepository.getPrefLong(this)
                    if (date < lastDate) {
                        lastDate = date
                    }
                }
            }

            emitter.onSuccess(if (lastDate > System.currentTimeMillis()) 0 else lastDate)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Called by storeContentsFile after every successful write, including BASE writes, so storing
     * base content also refreshes the type's date.
     */
    override fun setLastSyncDate(contentType: ContentType) {
        getStoreDatePreferenceKey(contentType)?.run {
            preferenceRepository.setPrefLong(
                this, System.currentTimeMillis()
            )
        }
    }

    /**
     * Missing file, empty text, a null parse result and a parse failure all end in the same error
     * message, so callers cannot tell them apart. readText sits outside the try, but an exception
     * thrown inside Single.create reaches the subscriber as an error.
     */
    override fun <T : Any> parseContentsFile(contentType: ContentType, responseClass: Class<T>): Single<T> {
        return Single.create { emitter ->
            val contents = getCacheFile(contentType, FileType.CURRENT)?.readText()
            if (contents.isNullOrEmpty()) {
                emitter.onError(Throwable("File is not exist"))
                return@create
            }

            try {
                // A new Moshi instance is built on each call; KotlinJsonAdapterFactory lets it map
                // Kotlin classes by reflection.
                val jsonAdapter = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory()).build()
                    .adapter(responseClass)

                val data = jsonAdapter.fromJson(contents)
                if (data == null) {
                    emitter.onError(Throwable("File is not exist"))
                } else {
                    emitter.onSuccess(data)
                }
            } catch (e: Exception) {
                Timber.e(e)
                emitter.onError(Throwable("File is not exist"))
                return@create
            }
        }
    }

    /**
     * Writes to CURRENT, the only folder that parseContentsFile and isUseCache read.
     */
    override fun <T> storeContentsFile(contentType: ContentType, responseClass: Class<T>, response: T) {
        storeContentsFile(contentType, FileType.CURRENT, responseClass, response)
    }

    /**
     * Writes to BASE, which no method in this class reads back.
     */
    override fun <T> storeBaseContentsFile(contentType: ContentType, responseClass: Class<T>, response: T) {
        storeContentsFile(contentType, FileType.BASE, responseClass, response)
    }

    /**
     * Serialization runs before any file work, so a failure there writes nothing. An exception
     * anywhere skips setLastSyncDate, so the date is stamped only after a completed write.
     */
    private fun <T> storeContentsFile(
        contentType: ContentType, fileType: FileType, responseClass: Class<T>, response: T,
    ) {
        try {
            val jsonAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(responseClass)

            val contents = jsonAdapter.toJson(response)
            val destFile = getCacheFile(contentType, fileType) ?: return
            if (destFile.parentFile == null) return

            if (destFile.parentFile?.exists() == false) {
                destFile.parentFile?.mkdirs()
            }
            destFile.writeText(contents)

            this.setLastSyncDate(contentType)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Only the CURRENT file is removed; the stored date and the base and backup files stay.
     */
    override fun deleteContentsFile(contentType: ContentType) {
        getCacheFile(contentType, FileType.CURRENT)?.run {
            if (this.exists()) {
                this.delete()
            }
        }
    }

    /**
     * Moves CURRENT into the backup folder, replacing any earlier backup; nothing happens when
     * there is no current file.
     */
    override fun backupContentsFile(contentType: ContentType) {
        val sourceFile = getCacheFile(contentType, FileType.CURRENT) ?: return
        val destFile = getCacheFile(contentType, FileType.BACKUP) ?: return

        if (destFile.parentFile == null) return

        if (destFile.parentFile?.exists() == false) {
            destFile.parentFile?.mkdirs()
        }

        if (sourceFile.exists()) {
            if (destFile.exists()) {
                destFile.delete()
            }

            sourceFile.renameTo(destFile)
        }
    }

    /**
     * Mirror of backupContentsFile: the backup replaces CURRENT, and with no backup the current
     * file is left as it is.
     */
    fun restoreContentsFile(contentType: ContentType) {
        val sourceFile = getCacheFile(contentType, FileType.CURRENT) ?: return
        val destFile = getCacheFile(contentType, FileType.BACKUP) ?: return

        if (sourceFile.parentFile == null) return

        if (sourceFile.parentFile?.exists() == false) {
            sourceFile.parentFile?.mkdirs()
        }

        if (destFile.exists()) {
            if (sourceFile.exists()) {
                sourceFile.delete()
            }

            destFile.renameTo(sourceFile)
        }
    }

    /**
     * subFolderName is appended directly after the recommend directory path, so each value ends
     * with "/".
     */
    enum class FileType (val subFolderName: String) {
        BASE("base/"),
        CURRENT("current/"),
        BACKUP("Backup/")
    }
}
