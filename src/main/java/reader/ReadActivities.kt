package reader

/** The reading events that ReaderActivity sends to the analytics service, as Gson writes them. */
data class ReadActivities(
    val items: MutableList<AnalyticsEvent>
)
