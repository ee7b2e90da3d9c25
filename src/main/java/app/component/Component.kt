package app.component

/**
 * Marks a holder that the app registers as one of its components.
 */
interface Component
