package com.lanretix.android.lismobookstore.scene.globalmenu

/**
 * グローバルメニューのタブ。position is the tab's index in GlobalMenuView and the value kept in
 * the preferences for the last selected menu.
 */
enum class GlobalMenuType(val position: Int) {
    Home(0),
    Shelf(1),
    Timeline(2),
    Setting(3);

    companion object {
        /** An index without a tab gives Home, the first tab. */
        @JvmStatic
        fun fromPosition(position: Int): GlobalMenuType = values().firstOrNull { it.position == position } ?: Home

        @JvmStatic
        fun from(position: Int): GlobalMenuType = fromPosition(position)
    }
}
