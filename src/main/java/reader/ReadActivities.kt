package reader

import app.reader2.AnalyticsEvent

/** The reading events that ReaderActivity sends to the analytics service, as Gson writes them. */
data class ReadActivities(
    val items: MutableList<AnalyticsEvent>
)
