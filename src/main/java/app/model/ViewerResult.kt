/*
 * Captures what the viewer returned in its result Intent and maps its mode to a global menu
 * destination or a license-error flag. Missing extras give the mode built from value 0 and an
 * itemId of -1, not null.
 */
package app.model

import android.content.Intent
import app.constant.ViewerParam
import app.constant.ViewerMode
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType

data class ViewerResult (
    val mode: ViewerMode,
    val serviceId: String?,
    val storeUrl: String?,
    val authorName: String?,
    val itemId: Long?,
) {
    /**
     * Read information from Intent of viewer and initialize ViewerResult
     */
    constructor(intent: Intent): this(
        ViewerMode.fromValue(intent.getIntExtra(ViewerParam.VIEWER_PARAM_MODE.value, 0)),
        intent.getStringExtra(ViewerParam.VIEWER_PARAM_SERVICE_ID.value),
        intent.getStringExtra(ViewerParam.VIEWER_PARAM_STORE_URL.value),
        intent.getStringExtra(ViewerParam.VIEWER_PARAM_AUTHOR_NAME.value),
        intent.getLongExtra(ViewerParam.VIEWER_PARAM_ITEM_ID.value, -1L),
    )

    /**
     * Get global menu item from viewer result
     */
    val globalMenuItem: GlobalMenuType?
        get() = when(mode) {
            // Only the four global-menu modes map to a menu type; every other mode gives null.
            ViewerMode.SELECT_GLOBAL_MENU_HOME -> GlobalMenuType.Home
            ViewerMode.SELECT_GLOBAL_MENU_SHELF -> GlobalMenuType.Shelf
            ViewerMode.SELECT_GLOBAL_MENU_TIMELINE -> GlobalMenuType.Timeline
            ViewerMode.SELECT_GLOBAL_MENU_SETTING -> GlobalMenuType.Setting
            else -> null
        }

    /**
     * Whether the viewer contains a license error
     */
    val hasLicenseError: Boolean
        get() = mode == ViewerMode.ERROR || mode == ViewerMode.CHECK_LICENSE || mode == ViewerMode.INVALID_LICENSE
}
