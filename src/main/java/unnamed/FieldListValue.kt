package unnamed

/**
 * A value that ExtendedMessageCodec carries under tag 128, as the list of its fields.
 */
class FieldListValue(val values: List<Any?>) {

    /**
     * Returns the list given to the constructor, as fromList received it.
     */
    fun toList(): List<Any?> = values

    companion object {
        fun fromList(list: List<Any?>): FieldListValue = FieldListValue(list)
    }
}
