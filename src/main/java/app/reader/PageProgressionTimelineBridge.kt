/*
 * Answers page-progression timeline queries for a reader view by passing them to the interactor
 * and reporting the results as TelnetroResult values. The three timeline properties read from
 * whatever timelineData currently holds. The locator and position lookups go straight to the
 * interactor. Each callback overload hands its suspend twin to launchDataCallback, so the
 * conversion to a result happens in one place per lookup.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import app.archive.launchDataCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Exposes a reader view's page progression timeline: the suspend methods turn every interactor
 * failure into TelnetroResult.Error, and the callback overloads run those suspend methods in this
 * scope.
 */
class PageProgressionTimelineBridge(
    data: PageProgressionTimelineData,
    readerViewChannelInteractor: PageProgressionTimelineInteractor
) : CoroutineScope, PageProgressionTimeline {

    /**
     * The callback overloads launch on the main dispatcher, so their callbacks run on the main
     * thread.
     */
    public override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Mutable and read again by each property getter, so assigning a new value changes
     * timelineType, totalNumberOfPages and visibleTimelineRange at once, with no cached copy.
     */
    var timelineData = data
    /**
     * All three lookups go through this interactor; the bridge keeps no state of its own about
     * locators or positions.
     */
    val interactor = readerViewChannelInteractor

    override val timelineType: PageProgressionTimelineType
        get() = timelineData.timelineType

    override val totalNumberOfPages: Int
        get() = timelineData.totalNumberOfPages

    override val visibleTimelineRange: PageProgressionTimelineRangeData
        get() = timelineData.visibleTimelineRange

    /**
     * A page the view has no locator for is reported as an error.
     */
    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData> {
        return try {
            // The !! turns a null answer from the interactor into a NullPointerException, so the
            // catch below reports it the same way as any thrown failure.
            TelnetroResult.Success(interactor.fetchLocatorFromPageIndex(pageIndex)!!)
        } catch (e: Throwable) {
            // Catching Throwable also captures a coroutine CancellationException, so a cancelled
            // lookup is returned as an Error result rather than thrown onward.
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun fetchLocatorFromPageIndex(
        pageIndex: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The lambda calls the suspend overload, so errors reach onError already converted to
        // TelnetroException.
        launchDataCallback(this, { fetchLocatorFromPageIndex(pageIndex) }, onSuccess, onError)
    }

    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData> {
        return try {
            // A null position lookup becomes an error in the same way as the page-index lookup,
            // through !! and the catch.
            TelnetroResult.Success(interactor.fetchLocatorFromPosition(position)!!)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun fetchLocatorFromPosition(
        position: PageProgressionTimelinePositionData,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The suspend overload already returns a converted result, so launchDataCallback only
        // routes it to one of the two callbacks.
        launchDataCallback(this, { fetchLocatorFromPosition(position) }, onSuccess, onError)
    }

    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData> {
        return try {
            // A locator the interactor cannot place, signalled by null, becomes an Error result
            // through !! and the catch.
            TelnetroResult.Success(interactor.fetchPositionFromLocator(locator)!!)
        } catch (e: Throwable) {
            TelnetroResult.Error(e.toTelnetroException())
        }
    }

    override fun fetchPositionFromLocator(
        locator: SimpleLocatorData,
        onSuccess: (PageProgressionTimelinePositionData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchDataCallback(this, { fetchPositionFromLocator(locator) }, onSuccess, onError)
    }
}
