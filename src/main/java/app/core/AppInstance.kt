package app.core

import android.content.Context

/**
 * The app-wide instance that the analytics and crash-report repositories set up before they fetch
 * their SDK instances. initialize must run first; getInstance before it throws.
 */
class AppInstance private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: AppInstance? = null

        /**
         * Creates the instance on the first call and returns the existing one on later calls, so
         * each repository's init may call it.
         */
        @JvmStatic
        fun initialize(context: Context): AppInstance = synchronized(this) {
            instance ?: AppInstance(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): AppInstance =
            instance ?: throw IllegalStateException("AppInstance is not initialized. Call AppInstance.initialize(context) first.")
    }
}
