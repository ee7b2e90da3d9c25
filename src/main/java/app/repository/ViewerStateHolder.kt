package app.repository

interface ViewerStateHolder {
    fun isViewerReading(): Boolean
    /**
     * The setter returns nothing. Neither call is wrapped in Single or Completable.
     */
    fun setViewerReading(isReading: Boolean)
}
