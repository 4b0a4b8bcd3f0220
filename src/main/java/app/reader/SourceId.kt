package app.reader

/**
 * This class contains source ids for resource providers and data sources.
 */
sealed class SourceId {
  /**
   * Data source and resource provider ids are different types even when their values are equal.
   */
  data class DataSourceId(val value: Int) : SourceId()
  data class ResourceProviderId(val value: Int) : SourceId()
}
