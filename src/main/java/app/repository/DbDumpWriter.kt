package app.repository

import android.content.Context
import jb.b_2

interface DbDumpWriter {
    /**
     * The caller supplies the Context. The outcome is reported only through b_2.
     */
    fun createDbDump(context: Context): b_2
}
