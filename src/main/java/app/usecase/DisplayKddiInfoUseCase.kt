/*
 * Side-menu helpers that split an unread count into its tens and ones digits, report whether the
 * dark-mode setting is on, and forward two analytics events to the tracker. Each method starts a
 * trace under its own name, calls the repository or does its arithmetic, and stops the trace just
 * before returning.
 */
package app.usecase

import app.model.DarkModeType
import app.repository.AnalyticsTracker
import app.repository.DarkModeSettings
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class DisplayKddiInfoUseCase(
    private val synapseRepository: AnalyticsTracker,

    private val darkModeRepository: DarkModeSettings

)
{
    private val tracer: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getDigitNumber(unreadCount : Int) : Pair<Int,Int> {
        tracer.startTrace("DisplayKddiInfoUseCase#getDigitNumber")
        var unreadCountTemp=unreadCount
        // Counts of 100 or more are capped at 99 so each part stays one digit: 123 gives (9, 9),
        // 47 gives (4, 7) and 5 gives (0, 5).
        if (unreadCount >=100) {
            unreadCountTemp=99
        }
        val ten = unreadCountTemp / 10
        val one = unreadCountTemp % 10
        return Pair(ten, one).also {
            tracer.stopTrace("DisplayKddiInfoUseCase#getDigitNumber")
        }
    }

    fun isDarkMode(): Boolean {
        tracer.startTrace("DisplayKddiInfoUseCase#isDarkMode")
        // Only DarkMode_On counts as dark; any other DarkModeType value yields false.
        return (darkModeRepository.getDarkMode()==DarkModeType.DarkMode_On).also {
            tracer.stopTrace("DisplayKddiInfoUseCase#isDarkMode")
        }
    }

    fun sendEventLog() {
        tracer.startTrace("DisplayKddiInfoUseCase#sendEventLog")
        synapseRepository.sendEventLog()
        tracer.stopTrace("DisplayKddiInfoUseCase#sendEventLog")
    }

    fun trackSideMenuOpenedEvent() {
        tracer.startTrace("DisplayKddiInfoUseCase#trackSideMenuOpenedEvent")
        synapseRepository.trackSideMenuOpenedEvent()
        tracer.stopTrace("DisplayKddiInfoUseCase#trackSideMenuOpenedEvent")
    }
}
