/*
 * Represents one locator within a publication and answers location queries about it by forwarding
 * each to the bridge channel along with the publication's id and that locator. Each suspend method
 * wraps its channel call in runCatching and folds the outcome into a TelnetroResult, so a channel
 * exception comes back as an Error value after toTelnetroException. Methods that yield a location
 * wrap the returned locator in a new instance that shares the same channel and publication, and
 * this one is left unchanged. Each callback overload passes its matching suspend method and both
 * callbacks to launchDataCallback, with this object serving as the coroutine scope.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import app.archive.launchDataCallback
import app.channel.ReaderPublicationBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * No field is reassigned after construction, and each derived location reuses this instance's
 * channel and publication, so queries on a derived location go to the same publication id.
 */
class ContentLocationImpl(
    override val locator: SimpleLocatorData,
    val channel: ReaderPublicationBridge,
    val publication: ReaderPublicationImpl,
) : ContentLocation, CoroutineScope {
    /**
     * Built once per instance from the publication id, this locator and the channel, so a derived
     * location gets its own resolver bound to its new locator.
     */
    override val contentResolver: ContentLocationContentResolver =
        ContentLocationResolver(publication.publicationId, locator, channel)

    /**
     * Dispatchers.Main carries no Job. Coroutines started through this scope are not tied to
     * this object's lifetime and are not cancelled by anything here; callbacks run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Returns a new location built on the same channel and publication. This instance and its
     * locator are never changed. Any exception from the channel, including one of its own types,
     * is converted with toTelnetroException into an Error result.
     */
    override suspend fun collapseToEnd(): TelnetroResult<ContentLocation> {
        return runCatching { channel.collapseToEnd(publication.publicationId, locator) }
            .fold(
                onSuccess = {
                    TelnetroResult.Success(
                        ContentLocationImpl(
                            it,
                            channel,
                            publication,
                        ),
                    )
                },
                onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
            )
    }

    /**
     * Works like collapseToEnd: the channel computes the start-collapsed locator, which is wrapped
     * in a new instance, and any failure becomes an Error result.
     */
    override suspend fun collapseToStart(): TelnetroResult<ContentLocation> {
        return runCatching { channel.collapseToStart(publication.publicationId, locator) }
            .fold(
                onSuccess = {
                    TelnetroResult.Success(
                        ContentLocationImpl(
                            it,
                            channel,
                            publication,
                        ),
                    )
                },
                onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
            )
    }

    /**
     * This locator goes first and data second, so the channel is asked whether this location
     * contains data; nothing is compared locally.
     */
    override suspend fun contains(data: SimpleLocatorData): TelnetroResult<Boolean> {
        return runCatching { channel.contains(publication.publicationId, locator, data) }.fold(
            onSuccess = { TelnetroResult.Success(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    /**
     * The channel builds the range with this locator passed first and data second, and the
     * returned locator becomes a new instance.
     */
    override suspend fun createRangeTo(data: SimpleLocatorData): TelnetroResult<ContentLocation> {
        return runCatching { channel.createRangeTo(publication.publicationId, locator, data) }
            .fold(
                onSuccess = {
                    TelnetroResult.Success(
                        ContentLocationImpl(
                            it,
                            channel,
                            publication,
                        ),
                    )
                },
                onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
            )
    }

    /**
     * Equality is decided by the channel from the two locators, not by comparing the
     * SimpleLocatorData objects here.
     */
    override suspend fun equalsLocator(data: SimpleLocatorData): TelnetroResult<Boolean> {
        return runCatching { channel.equalsLocator(publication.publicationId, locator, data) }.fold(
            onSuccess = { TelnetroResult.Success(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    /**
     * The options are forwarded unchanged, and the channel's result data is returned as is inside
     * Success.
     */
    override suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResultData> {
        return runCatching {
            channel.fetchNavigationItemReferences(
                publication.publicationId,
                locator,
                options,
            )
        }.fold(
            onSuccess = { TelnetroResult.Success(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    override suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>> {
        // The mapping below runs after runCatching. An index outside the spine throws to the
        // caller rather than becoming a TelnetroResult.Error.
        return runCatching {
            // The channel's indices are resolved in the order given and duplicates are kept; for
            // example, [2, 0] yields spine entries 2 and then 0.
            channel.fetchReaderDocuments(publication.publicationId, locator)
        }.fold(
            // The channel returns spine indices; they are resolved to the publication's reader documents.
            onSuccess = { ids -> TelnetroResult.Success(ids.map { publication.spine[it] }) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    /**
     * The channel decides whether this location overlaps data, with this locator passed as the
     * first argument.
     */
    override suspend fun intersects(data: SimpleLocatorData): TelnetroResult<Boolean> {
        return runCatching { channel.intersects(publication.publicationId, locator, data) }.fold(
            onSuccess = { TelnetroResult.Success(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    /**
     * The channel is asked whether this location comes after data; the argument order is what
     * makes this the opposite of isBefore.
     */
    override suspend fun isAfter(data: SimpleLocatorData): TelnetroResult<Boolean> {
        return runCatching { channel.isAfter(publication.publicationId, locator, data) }.fold(
            onSuccess = { TelnetroResult.Success(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    /**
     * The channel is asked whether this location comes before data, with this locator passed first
     * and data second.
     */
    override suspend fun isBefore(data: SimpleLocatorData): TelnetroResult<Boolean> {
        return runCatching { channel.isBefore(publication.publicationId, locator, data) }.fold(
            onSuccess = { TelnetroResult.Success(it) },
            onFailure = { TelnetroResult.Error(it.toTelnetroException()) },
        )
    }

    /**
     * Callback form of the suspend collapseToEnd. The suspend result and both callbacks are handed
     * to launchDataCallback, and this method returns without waiting for the outcome.
     */
    override fun collapseToEnd(
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // The reference picks the zero-argument suspend overload because only that overload
        // matches the expected function shape.
        launchDataCallback(::collapseToEnd, onSuccess, onError)
    }

    override fun collapseToStart(
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // The zero-argument suspend collapseToStart is passed as a reference in the same way as
        // collapseToEnd above.
        launchDataCallback(::collapseToStart, onSuccess, onError)
    }

    override fun contains(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // A lambda is needed because the suspend overload takes otherLocation; the lambda captures
        // it until launchDataCallback runs the call.
        launchDataCallback({ contains(otherLocation) }, onSuccess, onError)
    }

    override fun createRangeTo(
        endLocation: SimpleLocatorData,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Captures endLocation so the suspend createRangeTo can build the range from this locator
        // when the launched call runs.
        launchDataCallback({ createRangeTo(endLocation) }, onSuccess, onError)
    }

    override fun equalsLocator(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Captures otherLocation for the suspend equalsLocator, whose Boolean result goes to
        // onSuccess.
        launchDataCallback({ equalsLocator(otherLocation) }, onSuccess, onError)
    }

    override fun fetchNavigationItemReferences(
        options: FetchNavigationItemReferencesOptions,
        onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Captures the options object and passes it unchanged to the suspend
        // fetchNavigationItemReferences.
        launchDataCallback({ fetchNavigationItemReferences(options) }, onSuccess, onError)
    }

    override fun fetchReaderDocuments(
        onSuccess: (List<ReaderDocument>) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // A spine index outside the publication throws past the suspend method's runCatching
        // instead of becoming an Error result, so what reaches the caller depends on
        // launchDataCallback.
        launchDataCallback(::fetchReaderDocuments, onSuccess, onError)
    }

    override fun intersects(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Captures otherLocation for the suspend intersects call.
        launchDataCallback({ intersects(otherLocation) }, onSuccess, onError)
    }

    override fun isAfter(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Captures otherLocation for the suspend isAfter call.
        launchDataCallback({ isAfter(otherLocation) }, onSuccess, onError)
    }

    override fun isBefore(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        // Captures otherLocation for the suspend isBefore call.
        launchDataCallback({ isBefore(otherLocation) }, onSuccess, onError)
    }
}
