package com.telnetro.core.io

import app.archive.AbstractZipResourceProvider
import app.archive.loadZipResourceProvider
import app.archive.launchDataCallback
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mediatype.ResourceMetadata
import app.zip.ZipArchiveInformation

/**
 * Thin wrapper over AbstractZipResourceProvider that exposes the archive information and cache
 * size used to build it; instances come from the companion create functions.
 */
class ZipResourceProvider : AbstractZipResourceProvider {
  val zipArchiveInformation: ZipArchiveInformation
  val chunkCacheSize: Int
  private val resourceManifest: List<ResourceMetadata>

  constructor(
      dataSource: RandomAccessDataSource,
      zipArchiveInformation: ZipArchiveInformation,
      chunkCacheSize: Int,
  ) : super(dataSource = dataSource, zipArchiveInformation = zipArchiveInformation,
            chunkCacheSize = chunkCacheSize) {
    this.zipArchiveInformation = zipArchiveInformation
    this.chunkCacheSize = chunkCacheSize
    // The manifest is computed once here and cached, so getResourceManifest never repeats the
    // work; it must run after super has set up the archive state it reads.
    resourceManifest = super.resourceManifestInternal
  }

  override fun fetch(path: String, options: ResourceRequestOptions):
      ResourceResponse {
    return super.fetchInternal(path, options)
  }

  override fun fetchMetadata(path: String, options: ResourceRequestOptions):
      ResourceMetadata {
    return super.fetchMetadataInternal(path, options)
  }

  override fun getResourceManifest(): List<ResourceMetadata> {
    return resourceManifest
  }

  fun getSerializedZipArchiveInformation(): ByteArray {
    return super.getSerializedZipArchiveInformationInternal()
  }

  companion object {
    /**
     * Default chunk cache size of 16000000, the default of both create functions.
     */
    private const val DEFAULT_CACHE_SIZE: Int = 16000000

    /**
     * Create a ZIP resource provider asynchronously. [onError] is called if the creation fails.
     *
     * @param dataSource The byte data source to read the data from.
     * @param serializedZipArchiveInformation The serialized ZIP archive information.
     * @param chunkCacheSize The chunk cache size.
     * @param onSuccess Called when the initialization completes.
     * @param onError Called if the creation fails.
     */
    fun create(
        dataSource: RandomAccessDataSource,
        serializedZipArchiveInformation: ByteArray,
        chunkCacheSize: Int = DEFAULT_CACHE_SIZE,
        onSuccess: (ZipResourceProvider) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
      // The work is launched from the main dispatcher, so onSuccess and onError are expected to be
      // delivered there while loadZipResourceProvider does its parsing off the main thread.
      launchDataCallback(CoroutineScope(Dispatchers.Main), {
        loadZipResourceProvider(dataSource, serializedZipArchiveInformation, chunkCacheSize)
      }, onSuccess, onError)
    }

    /**
     * Create a ZIP resource provider asynchronously.
     *
     * @param dataSource The byte data source to read the data from.
     * @param serializedZipArchiveInformation The serialized ZIP archive information.
     * @param chunkCacheSize The chunk cache size.
     */
    suspend fun create(
        dataSource: RandomAccessDataSource,
        serializedZipArchiveInformation: ByteArray,
        chunkCacheSize: Int = DEFAULT_CACHE_SIZE,
    ): ZipResourceProvider = withContext(Dispatchers.Default) {
      // Parsing runs on Dispatchers.Default because it can read from the data source; an exception
      // thrown here propagates to the caller of the suspend create.
      val zipArchiveInformation = ZipArchiveInformationParser.parse(serializedZipArchiveInformation,
                                                                    dataSource)
      ZipResourceProvider(dataSource = dataSource, zipArchiveInformation = zipArchiveInformation,
                          chunkCacheSize = chunkCacheSize)
    }
  }
}
