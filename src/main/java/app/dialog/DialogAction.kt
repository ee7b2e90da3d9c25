package app.dialog

/**
 * ダイアログのボタンが表す操作。
 *
 * The message data names a type for each dialog button (button1Type, button2Type ...), and the
 * dialog hands the type of the clicked button back to its listener under "extra_message_type".
 */
enum class DialogAction(val value: String) {
    CLOSE("close"),
    CANCEL("cancel"),
    EXECUTE("execute"),
    DELETE("delete"),
    HIDE("hide"),
    MOVE("move"),
    DOWNLOAD("download"),
    DOWNLOAD_ALL("download_all"),
    DOWNLOAD_NOT_DOWNLOADED("download_not_downloaded"),
    READ_ON_BROWSER("read_on_browser"),
    PLAY("play"),
    STOP("stop"),
    MIGRATION("migration"),
    LOGOUT("logout");

    companion object {
        /**
         * Matches the value, or the constant's name, ignoring case. A missing or unknown type is a
         * plain close button.
         */
        @JvmStatic
        fun from(value: String?): DialogAction =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
                ?: CLOSE

        @JvmStatic
        fun fromValue(value: String?): DialogAction = from(value)

        @JvmStatic
        fun fromString(value: String?): DialogAction = from(value)
    }
}
