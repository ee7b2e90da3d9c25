package app.constant

/**
 * The extras of the intent the viewer returns when it closes; value is the extra's name.
 */
enum class ViewerParam(val value: String) {
    /** ViewerMode.value: how the viewer was left */
    VIEWER_PARAM_MODE("viewer_mode"),

    /** String: the service id of the licence the book was read with */
    VIEWER_PARAM_SERVICE_ID("viewer_service_id"),

    /** String: a store URL to open after the viewer */
    VIEWER_PARAM_STORE_URL("viewer_store_url"),

    /** String: the author name to search for after the viewer */
    VIEWER_PARAM_AUTHOR_NAME("viewer_author_name"),

    /** Long: the item id of the book that was open (-1 for none) */
    VIEWER_PARAM_ITEM_ID("viewer_item_id")
}
