package app.repository

interface AppLogger {

    /**
     * Crashlyticsへの送信フラグ
     */
    fun setCrashlyticsEnable(enable: Boolean)

    /**
     * Crashlytics Custom Log
     */
    fun setCustomLog(message: String)

    /**
     * Crashlytics Custom Key and Value
     */
    fun setKeyAndValue()

    /**
     * Crashlytics Custom Key and Value(Custom)
     */
    fun setKeyAndValueCustom(key: String, value: String)

    /**
     * Int and Boolean overloads sit beside the String one. Kotlin picks among them by the
     * argument's static type.
     */
    fun setKeyAndValueCustom(key: String, value: Int)

    fun setKeyAndValueCustom(key: String, value: Boolean)

    /**
     * 画面IDログ追加
     */
    fun setScreenLog(scene: Int)

    /**
     * 画面IDログ追加(サブIDあり)
     */
    fun setScreenLog(scene: Int, subScene: Int)

    /**
     * 操作IDログ追加
     */
    fun setOperationLog(control: Int)
}
