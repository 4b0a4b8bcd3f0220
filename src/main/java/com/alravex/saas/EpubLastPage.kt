package com.alravex.saas

import lb.c_2
import uf.n_2

/**
 * The annotation names must match the JSON keys "selectors" and "sourceUrl" for this class to be
 * mapped from JSON.
 */
data class EpubLastPage(
    @c_2("selectors") val selectors: List<String>,
    @c_2("sourceUrl") val sourceUrl: String
) {
    override fun toString(): String {
        // The values are interpolated without quoting or escaping, so the text is not guaranteed
        // to be valid JSON.
        return n_2.f(
            "{\"selectors\": $selectors," +
                    "\"sourceUrl\": $sourceUrl}"
        )
    }
}
