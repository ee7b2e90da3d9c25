/*
 * Exposes the result of AppInstance.getInstance() as an app property on any AppContext.
 */
package app.core

val AppContext.app: AppInstance get() {
    return AppInstance.getInstance()
}
