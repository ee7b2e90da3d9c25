package app.report

/**
 * The parts of a crash report that the app fills in itself.
 */
object Report {
    object Session {
        object Event {
            object App {
                /**
                 * One running process of the app, as the report lists it.
                 *
                 * @property isDefaultProcess true for the process named after the app's own
                 * process name
                 */
                data class ProcessInfo(
                    val processName: String,
                    val pid: Int,
                    val importance: Int,
                    val isDefaultProcess: Boolean
                ) {
                    /**
                     * processName must be set; the other values are 0 and false when not set.
                     */
                    class Builder {
                        private var processName: String? = null
                        private var pid: Int = 0
                        private var importance: Int = 0
                        private var isDefaultProcess: Boolean = false

                        fun setProcessName(processName: String): Builder = apply { this.processName = processName }

                        fun setPid(pid: Int): Builder = apply { this.pid = pid }

                        fun setImportance(importance: Int): Builder = apply { this.importance = importance }

                        fun setIsDefaultProcess(isDefaultProcess: Boolean): Builder =
                            apply { this.isDefaultProcess = isDefaultProcess }

                        /**
                         * @throws IllegalStateException when no process name was set
                         */
                        fun build(): ProcessInfo = ProcessInfo(
                            processName ?: throw IllegalStateException("Missing required property: processName"),
                            pid,
                            importance,
                            isDefaultProcess
                        )
                    }

                    companion object {
                        @JvmStatic
                        fun builder(): Builder = Builder()
                    }
                }
            }
        }
    }
}
