package app.repository

import android.content.Context
import io.reactivex.rxjava3.core.Completable

interface DbDumpWriter {
    /**
     * The caller supplies the Context. The outcome is reported only through Completable.
     */
    fun createDbDump(context: Context): Completable
}
