/*
 * Holds one reading-activity record for an EPUB book, whose Gson keys use snake_case, and renders
 * it as a JSON object string.
 */
package com.alravex.saas

import com.google.gson.annotations.SerializedName

data class ReadActivityEPUB(
        @SerializedName("duration") val duration: Int,
        @SerializedName("last_page") val last_page: Int,
        @SerializedName("last_percentage") val last_percentage: Int,
        @SerializedName("borrowing_id") val borrowingId: Int
) {
    override fun toString(): String {
        // Ints go in unquoted under the annotated keys, so duration 30 gives {"duration": 30,...}.
        return """{"duration": $duration,"last_page": $last_page,"last_percentage": $last_percentage,"borrowing_id": $borrowingId}""".trimIndent()
    }
}
