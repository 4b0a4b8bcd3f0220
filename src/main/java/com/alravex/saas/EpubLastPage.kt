/*
 * Gson-mapped pair of selector strings and a source URL; toString builds JSON-like text with both
 * values left unquoted.
 */
package com.alravex.saas

import com.google.gson.annotations.SerializedName

data class EpubLastPage(
    @SerializedName("selectors") val selectors: List<String>,
    @SerializedName("sourceUrl") val sourceUrl: String
) {
    override fun toString(): String {
        return (
            "{\"selectors\": $selectors," +
                    "\"sourceUrl\": $sourceUrl}"
        ).trimIndent()
    }
}
