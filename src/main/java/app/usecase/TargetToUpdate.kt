/*
 * Holds three mutable flags: screen, data, and initScroll.
 */
package app.usecase

data class TargetToUpdate(
        var screen: Boolean = false,
        var data: Boolean = false,
        var initScroll: Boolean = false
)
