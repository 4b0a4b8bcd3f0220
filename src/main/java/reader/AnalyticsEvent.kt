/*
 * Holds one reading-analytics record and renders it as a single JSON object string through
 * toString.
 */
package reader

data class AnalyticsEvent(
    val duration: Double,
    val itemId: Int,
    val maxDuration: Int,
    val online_status: String,
    val page_number: List<Any>,
    val page_orientation: String,
    val clientId: Int,
    val client_version: String,
    val datetime: String,
    val device_id: String,
    val device_model: String,
    val os_version: String,
    val session_name: String,
    val userId: Int,
    val start_time: String,
    val end_time: String
) {
    /**
     * Keys are written in snake_case (itemId becomes item_id). Numbers are inserted bare and text
     * fields are wrapped in quotes. page_number uses List.toString, so [3, 4] is written as a JSON
     * array.
     */
    override fun toString() =
        """{"duration": $duration,"item_id": $itemId,"max_duration": $maxDuration,"online_status": "$online_status","page_number": $page_number,"page_orientation": "$page_orientation","client_id": $clientId,"client_version": "$client_version","datetime": "$datetime","device_id": "$device_id","device_model": "$device_model","os_version": "$os_version","session_name": "$session_name","user_id": $userId,"start_time":"$start_time","end_time":"$end_time"}"""
            .trimIndent()
}
