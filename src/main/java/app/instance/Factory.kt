package app.instance

/**
 * The factory shared by the whole process.
 */
class Factory private constructor() {

    companion object {
        /**
         * Created once when the companion initializes, so every getInstance call returns this same
         * object.
         */
        private val instance = Factory()

        @JvmStatic
        fun getInstance(): Factory = instance
    }
}
