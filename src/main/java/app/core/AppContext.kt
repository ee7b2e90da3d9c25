package app.core

/**
 * Entry point for the app-wide instance: [AppContext.app] gives [AppInstance.getInstance].
 */
object AppContext
