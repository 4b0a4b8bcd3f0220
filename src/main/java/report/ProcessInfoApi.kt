/*
 * Nests ProcessInfo under member-less objects, so its name spells the path
 * Session.Event.App.ProcessInfo. ProcessInfo is immutable; its Builder holds mutable copies of the
 * four fields, and build copies them into a new instance.
 */
package report

/**
 * Names the process information that ProcessInfoHelper builds:
 * ProcessInfoApi.Session.Event.App.ProcessInfo.
 */
object ProcessInfoApi {
    /**
     * These objects hold no members; they only form the nested name.
     */
    object Session {
        object Event {
            object App {

                /**
                 * One process of the app: its name, pid, importance (as ActivityManager gives it) and
                 * whether it is the app's default process.
                 */
                class ProcessInfo(
                    val processName: String,
                    val pid: Int,
                    val importance: Int,
                    val isDefaultProcess: Boolean,
                ) {

                    /**
                     * Defaults apply to fields never set: an empty name, pid 0, importance 0 and
                     * false.
                     */
                    class Builder {
                        private var processName: String = ""
                        private var pid: Int = 0
                        private var importance: Int = 0
                        private var defaultProcess: Boolean = false

                        /**
                         * Each setter returns the same builder for chaining; a later call
                         * overwrites an earlier one.
                         */
                        fun setProcessName(processName: String): Builder = apply { this.processName = processName }

                        fun setPid(pid: Int): Builder = apply { this.pid = pid }

                        fun setImportance(importance: Int): Builder = apply { this.importance = importance }

                        fun setDefaultProcess(defaultProcess: Boolean): Builder =
                            apply { this.defaultProcess = defaultProcess }

                        /**
                         * Can be called more than once; each call makes a new ProcessInfo from the
                         * current values.
                         */
                        fun build(): ProcessInfo = ProcessInfo(processName, pid, importance, defaultProcess)
                    }

                    companion object {
                        /**
                         * Lets Java call ProcessInfo.builder() without going through Companion.
                         */
                        @JvmStatic
                        fun builder(): Builder = Builder()
                    }
                }
            }
        }
    }
}
