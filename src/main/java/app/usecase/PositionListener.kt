/*
 * Callback for reporting a page position together with the total count.
 */
package app.usecase

interface PositionListener {
    fun onPositionChanged(page: Int, total: Int)
}
