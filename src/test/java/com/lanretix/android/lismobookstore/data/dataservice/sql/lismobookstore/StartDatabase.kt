package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import android.content.Context
import android.os.Looper
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ServerApiRepositoryImpl
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf

/**
 * The database the Application's start opens. The Application keeps its Dao in a static field, so
 * a test run after another first sees the other test's Dao (and file) until this test's start has
 * handed its own on, on the main looper. Its static API and the API's shared clients likewise keep
 * the address of an earlier test class's server.
 */
object StartDatabase {

    /** Idles the main looper until this test's start has handed its Dao on; returns it. */
    fun await(timeoutMs: Long = 20_000): Dao {
        val path = ApplicationProvider.getApplicationContext<Context>().getDatabasePath("lismobookstore.db").path
        idleUntil(timeoutMs) { GarranoApplication.dao?.let { fileOf(it) } == path }
        GarranoApplication.api = null
        ServerApiRepositoryImpl.apply {
            retrofitGetBookShelfList = null; retrofitGetBookShelfDetail = null; retrofitSetBookShelfList = null
            retrofitSetBookShelfDetail = null; retrofitSetCartInfo = null; retrofitContentsObtainActual = null
            retrofitGetBookInfo = null; retrofitCollectionAid = null
        }
        return GarranoApplication.dao!!
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    fun idleUntil(timeoutMs: Long, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out after $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Room answers queries off the main thread only. */
    fun <T : Any> onIo(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    /** Writes rows as an older version or the server left them, in the start's database. */
    fun execSql(sql: String, vararg args: Any?) = onIo { databaseOf(GarranoApplication.dao!!).openHelper.writableDatabase.execSQL(sql, args); true }

    private fun fileOf(dao: Dao): String? = databaseOf(dao).openHelper.readableDatabase.path

    private fun databaseOf(dao: Dao): RoomDatabase =
        dao.javaClass.getDeclaredField("__db").apply { isAccessible = true }.get(dao) as RoomDatabase
}
