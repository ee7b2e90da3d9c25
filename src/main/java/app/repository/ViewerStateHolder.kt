package app.repository

interface ViewerStateHolder {
    fun isViewerReading(): Boolean
    /**
     * The setter returns nothing. Neither call is wrapped in v_2 or b_2.
     */
    fun setViewerReading(isReading: Boolean)
}
