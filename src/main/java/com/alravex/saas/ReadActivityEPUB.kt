package com.alravex.saas

import lb.c_2

data class ReadActivityEPUB(
        @c_2("duration") val duration: Int,
        @c_2("last_page") val last_page: Int,
        @c_2("last_percentage") val last_percentage: Int,
        @c_2("borrowing_id") val borrowingId: Int
) {
    override fun toString(): String {
        // Keys match the annotated names, and every value is an Int, so nothing needs quoting or
        // escaping.
        return """{"duration": $duration,"last_page": $last_page,"last_percentage": $last_percentage,"borrowing_id": $borrowingId}""".trimIndent()
    }
}
