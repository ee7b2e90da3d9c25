/*
 * Common contract for setting rows: each one exposes the SettingItemType it belongs to.
 */
package app.setting

interface SettingItem {
    val type: SettingItemType
}
