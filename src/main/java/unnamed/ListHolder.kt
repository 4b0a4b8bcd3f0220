package unnamed

/**
 * A value that ExtendedMessageCodec carries under tag 129, as the list of its fields.
 */
class ListHolder(val values: List<Any?>) {

    /**
     * Returns the list given to the constructor, as fromList received it.
     */
    fun toList(): List<Any?> = values

    companion object {
        fun fromList(list: List<Any?>): ListHolder = ListHolder(list)
    }
}
