package inputcategory.callbacks

/**
 * Implementers must supply both hooks; neither takes arguments nor returns a value.
 */
interface StateCallback {
    fun onStart2()
    fun onStop2()
}
