package app.reader

import app.archive.launchDataCallback
import app.channel.ContentPositionTimelineChannel
import app.range.IntegerRange
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Timeline handle whose queries all go through channel, each call carrying timelineId so the
 * channel can tell which timeline is meant. Each query comes in a callback form and a suspend form
 * returning TelnetroResult.
 */
internal class ContentPositionTimelineImpl(
    private val timelineId: Int,
    override val length: Int,
    override val readerDocuments: List<ReaderDocument>,
    override val serializedData: String,
    override val unit: ContentPositionTimelineUnit,
    private val channel: ContentPositionTimelineChannel
) : ContentPositionTimeline, CoroutineScope {

    override fun fetchLocator(
        index: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Runs the suspend overload in this scope. Channel failures reach onError, because the
        // suspend overload catches them and returns TelnetroResult.Error.
        launchDataCallback(
            this,
            { fetchLocator(index) },
            onSuccess,
            onError
        )
    }

    override fun fetchLocatorAsRange(
        index: Int, 
        endIndex: Int, 
        onSuccess: (SimpleLocatorData) -> Unit, 
        onError: (TelnetroException) -> Unit
    ) {
        launchDataCallback(
            this,
            { fetchLocatorAsRange(index, endIndex) },
            onSuccess,
            onError
        )
    }

    override fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (Int) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchDataCallback(
            this,
            { fetchTimelinePosition(locator) },
            onSuccess,
            onError
        )
    }

    override fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (IntegerRange) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchDataCallback(
            this,
            { fetchTimelineRange(locator) },
            onSuccess,
            onError
        )
    }

    override fun intersectsLocator(
        locator: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchDataCallback(
            this,
            { intersectsLocator(locator) },
            onSuccess,
            onError
        )
    }

    override suspend fun fetchLocator(index: Int): TelnetroResult<SimpleLocatorData> {
        // Catches Throwable, so any channel failure, including coroutine cancellation, becomes a
        // TelnetroResult.Error and the suspend call never throws.
        return try {
            // The index is passed as-is with timelineId. No check against length is made here.
            TelnetroResult.Success(channel.fetchLocator(timelineId, index))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchLocatorAsRange(index: Int, endIndex: Int): TelnetroResult<SimpleLocatorData> {
        return try {
            // index and endIndex go to the channel unchecked. Their order and bounds are left to
            // the channel.
            TelnetroResult.Success(channel.fetchLocatorAsRange(timelineId, index, endIndex))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int> {
        return try {
            // The returned position is relative to the timeline identified by timelineId.
            TelnetroResult.Success(channel.fetchTimelinePosition(timelineId, locator))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange> {
        return try {
            TelnetroResult.Success(channel.fetchTimelineRange(timelineId, locator))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean> {
        return try {
            TelnetroResult.Success(channel.intersectsLocator(timelineId, locator))
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    /**
     * Every callback-style query launches on the main dispatcher, so onSuccess and onError run on
     * the main thread. Nothing here cancels those coroutines.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

}
