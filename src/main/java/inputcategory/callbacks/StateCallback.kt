/*
 * Declares callbacks for the screen turning off and turning on.
 */
package inputcategory.callbacks

interface StateCallback {
    fun onScreenOff()
    fun onScreenOn()
}
