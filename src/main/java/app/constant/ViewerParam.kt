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

    /** Long: the item id of the book that was open (-1 for none), or of the volume to open next */
    VIEWER_PARAM_ITEM_ID("viewer_item_id"),

    /** String: the aid of the volume to open next */
    VIEWER_PARAM_AID("viewer_aid"),

    /** String: the collection id of the series whose title detail opens next */
    VIEWER_PARAM_COLLECTION_ID("viewer_collection_id"),

    /** Long: the title id of the series whose title detail opens next */
    VIEWER_PARAM_TITLE_ID("viewer_title_id")
}
