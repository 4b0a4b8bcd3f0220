package unnamed

/**
 * A value that ExtendedMessageCodec carries under tag 128, as the list of its fields.
 */
class BottomSheetUtils(val values: List<Any?>) {

    fun toList(): List<Any?> = values

    companion object {
        fun fromList(list: List<Any?>): BottomSheetUtils = BottomSheetUtils(list)
    }
}
