/*
 * Stores and returns the app's dark mode choice as a DarkModeType.
 */
package app.repository

import app.model.DarkModeType

/**
 * ダークモード設定
 */
interface DarkModeSettings {
    fun setDarkMode(darkModeType: DarkModeType)

    fun getDarkMode(): DarkModeType
}
