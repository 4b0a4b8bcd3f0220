package com.alravex.saas

import lb.c_2

data class ReadActivityPDF(
        @c_2("duration") val duration: Int,
        @c_2("last_page") val last_page: Int,
        @c_2("borrowing_id") val borrowingId: Int
) {
    override fun toString(): String {
        // Keys mirror the annotations, and Int values need no quotes, so the text stays valid
        // JSON.
        return """{"duration": $duration,"last_page": $last_page,"borrowing_id": $borrowingId}""".trimIndent()
    }
}
