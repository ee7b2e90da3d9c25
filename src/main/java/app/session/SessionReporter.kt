/*
 * Describes a session reporter: its collecting flag, its report kind, and how it receives session
 * details.
 */
package app.session

interface SessionReporter {
    val isCollecting: Boolean
    val reportKind: ReportKind

    fun setSessionDetails(details: SessionDetails)

    enum class ReportKind {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI,
        ;
    }

    data class SessionDetails(
        val sessionId: String,
    )

}
