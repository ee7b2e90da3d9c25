package app.repository

import app.model.DarkModeType

/**
 * ダークモード設定
 */
interface DarkModeSettings {
    /**
     * A mutable property, so implementations must provide both a getter and a setter for the
     * DarkModeType.
     */
    var darkMode: DarkModeType
}
