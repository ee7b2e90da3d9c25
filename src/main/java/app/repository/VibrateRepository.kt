/*
 * Triggers a vibration from an Int effect and a Long duration.
 */
package app.repository

interface VibrateRepository {
    fun vibrate(effect: Int, duration: Long)
}
