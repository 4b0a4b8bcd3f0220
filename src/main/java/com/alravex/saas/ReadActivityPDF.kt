/*
 * Holds a PDF reading-activity record without the percentage field, with borrowingId serialized as
 * borrowing_id.
 */
package com.alravex.saas

import com.google.gson.annotations.SerializedName

data class ReadActivityPDF(
        @SerializedName("duration") val duration: Int,
        @SerializedName("last_page") val last_page: Int,
        @SerializedName("borrowing_id") val borrowingId: Int
) {
    override fun toString(): String {
        // Hand-built JSON uses the annotated keys in declaration order.
        return """{"duration": $duration,"last_page": $last_page,"borrowing_id": $borrowingId}""".trimIndent()
    }
}
