package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import app.zip.ZipResourceProviderOptions

/**
 * Entry point for loading publications, creating zip resource providers and sync media players,
 * and reaching the shared ReaderView and ReaderDocumentSearch. Each load and create call comes in
 * two forms: a suspend function that returns the result or throws, and a callback form that
 * reports through onSuccess or onError. Callback errors and several suspend results are typed as
 * Any, so callers must cast or inspect them and cannot rely on compile-time types. The lists
 * readerPublications and syncMediaPlayers describe active instances, which means anything created
 * here stays listed until it is passed to unloadPublication or destroySyncMediaPlayer.
 */
public interface ReadingSystemEngine {
    /**
     * A list of active ReaderPublication instances.
     */
    public val readerPublications: List<ReaderPublication>

    /**
     * A list of active SyncMediaPlayer instances.
     */
    public val syncMediaPlayers: List<SyncMediaPlayer>

    /**
     * Gets the global ReaderView.
     *
     * The ReaderView is responsible for rendering publication content.
     */
    public val readerView: ReaderView

    /**
     * Gets the ReaderDocumentSearch instance for this system.
     */
    public val readerDocumentSearch: ReaderDocumentSearch

    /**
     * Creates a zip resource provider for the provided random access data source.
     *
     * @param dataSource is the source for the zip archive to create the resource provider for.
     * @param zipResourceProviderOptions configures the resource provider.
     *
     * @return The resource provider created for the provided source.
     */
    public suspend fun createZipResourceProvider(
        dataSource: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
    ): Any

    /**
     * Creates a zip resource provider for the provided random access data source.
     *
     * You should prefer using the suspend version of this function: [createZipResourceProvider].
     *
     * @param source is the source for the zip archive to create the resource provider for.
     * @param onSuccess Reports the resource provider that has successfully been created.
     * @param onError Reports an error if something goes wrong.
     */
    public fun createZipResourceProvider(
        source: RandomAccessDataSource,
        zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
        onSuccess: (ZipResourceProvider) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Load a publication from a configuration object.
     *
     * @param config defines how a publication should be loaded.
     *
     * A ReaderPublication instance is reported to [onSuccess] if the load is successful.
     * Add one or more ReaderPublicationListener to the ReaderPublication instance to keep track of the load status.
     * You can retrieve more detailed information about the publication being loaded using the metadata and resources APIs of the ReaderPublication instance.
     */
    public fun loadPublication(
        config: PublicationLoadConfiguration.Epub,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Load a publication from a configuration object.
     *
     * @param config defines how a publication should be loaded.
     *
     * A ReaderPublication instance is reported to [onSuccess] if the load is successful.
     * If the load fails, the error reported to [onError] can be used to identify the error.
     * You can retrieve more detailed information about the publication being loaded using
     * the metadata and resources APIs of the ReaderPublication instance.
     */
    public fun loadPublication(
        config: PublicationLoadConfiguration.Pdf,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Load a publication from a configuration object.
     *
     * You should prefer using the suspend function: [loadEpub].
     *
     * @param config defines how a publication should be loaded.
     *
     * A ReaderPublication instance is reported to [onSuccess] if the load is successful.
     * To find out if the load is ready or successful, add one or more ReaderPublicationListener to the ReaderPublication instance.
     * You can retrieve more detailed information about the publication being loaded using
     * the metadata and resources APIs of the ReaderPublication instance.
     */
    public fun loadEpub(
        config: EpubResourceProviderLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Load a publication from a configuration object.
     *
     * You should prefer using the suspend function: [loadEpub].
     *
     * @param config defines how a publication should be loaded.
     *
     * A ReaderPublication instance is reported to [onSuccess] if the load is successful.
     * Add one or more ReaderPublicationListener to the ReaderPublication instance to keep track of the load status.
     * You can retrieve more detailed information about the publication being loaded using the metadata and resources APIs of the ReaderPublication instance.
     */
    public fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Load a PDF from a configuration object.
     *
     * You should prefer using the suspend function: [loadPdf].
     *
     * @param config defines how a pdf should be loaded.
     *
     * A ReaderPublication instance is reported to [onSuccess] if the load is successful.
     * Add one or more ReaderPublicationListener to the ReaderPublication instance to keep track of the load status.
     * You can retrieve more detailed information about the publication being loaded using the metadata and resources APIs of the ReaderPublication instance.
     */
    public fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    )

    /**
     * Load a publication from a configuration object.
     *
     * @param config defines how a publication should be loaded.
     *
     * To find out if the load is ready or successful, add one or more ReaderPublicationListener to the ReaderPublication instance.
     * You can retrieve more detailed information about the publication being loaded using
     * the metadata and resources APIs of the ReaderPublication instance.
     */
    public suspend fun loadEpub(
        config: EpubResourceProviderLoadConfig,
    ): Any

    /**
     * Load a publication from a configuration object.
     *
     * @param config defines how a publication should be loaded.
     *
     * Add one or more ReaderPublicationListener to the ReaderPublication instance to keep track of the load status.
     * You can retrieve more detailed information about the publication being loaded using the metadata and resources APIs of the ReaderPublication instance.
     */
    public suspend fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
    ): Any

    /**
     * Load a PDF from a configuration object.
     *
     * @param config defines how a pdf should be loaded.
     *
     * Add one or more ReaderPublicationListener to the ReaderPublication instance to keep track of the load status.
     * You can retrieve more detailed information about the publication being loaded using the metadata and resources APIs of the ReaderPublication instance.
     */
    public suspend fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
    ): Any

    /**
     * Destroys the given ReaderPublication.
     * This should be called if a publication should no longer be used.
     */
    public fun unloadPublication(publication: ReaderPublication)

    /**
     * Creates a SyncMediaPlayer instance for this system.
     *
     * @param timeline is the synchronization data source for this sync media player.
     * @param options provides the configuration for the [SyncMediaPlayer].
     */
    public fun createSyncMediaPlayer(
        timeline: SyncMediaTimeline,
        options: SyncMediaPlayerInitOptions = SyncMediaPlayerInitOptions(),
    ): SyncMediaPlayer

    /**
     * Removes the sync media player instance from the system, allowing its resources to be garbage collected.
     */
    public fun destroySyncMediaPlayer(syncMediaPlayer: SyncMediaPlayer)

    /**
     * Registers a listener for license events raised by this engine. Nothing in this interface
     * states whether adding the same listener twice delivers events twice, so callers should avoid
     * duplicate registration unless the implementation documents it. Keep a reference to the exact
     * listener instance, because removal is by instance.
     */
    public fun addOnLicenseEventListener(listener: OnLicenseEventListener)

    /**
     * Unregisters a listener previously passed to addOnLicenseEventListener. Pass the same
     * instance that was added; a different object with equal behaviour is not guaranteed to match.
     * Remove listeners when their owner is torn down so the engine does not keep them reachable.
     */
    public fun removeOnLicenseEventListener(listener: OnLicenseEventListener)
}
