/*
 * Sends reader view transform and zoom commands over a view channel and reports the outcome of
 * each. Each callback method hands the suspend overload of the same name to launchUnitCallback,
 * with this manager as the scope. Each suspend overload builds one ViewOutgoingRequest, sends it
 * through channel.bridgeInput tagged with channel.channelId, waits for the reply and turns the
 * outcome into a TelnetroResult. The channel is the only state these methods use, and the code
 * here requires no call order between them.
 */
package app.reader

import app.archive.launchUnitCallback
import app.channel.ViewChannel
import geometry.ViewportPoint
import geometry.ZoomRect
import geometry.ZoomUnit
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.TransformAnimationOptions
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.TransformRectZoomOptions
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Forwards each transform and zoom call as one request over the view channel. The two
 * properties are only stored here, and none of the methods shown reads or updates them after a
 * call succeeds, so they can differ from what the rendering shows.
 */
public class TransformViewManager(

    /**
     * Whether scaling and translating of the publication is allowed.
     */
    public override var canTransform: Boolean,
    /**
     * The current transform applied to the publication rendering.
     */
    public override var activeTransform: TransformData?,

    private val channel: ViewChannel
) : ReaderViewTransformManager, CoroutineScope {

    /**
     * Callback launches run on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The block passes only data and options, which matches the suspend overload below, so this
     * method does not call itself. Both values go on unchanged, including null.
     */
    public override fun applyTransform(
        data: TransformData?,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit =
        launchUnitCallback(
            scope = this,
            block = { this.applyTransform(data, options) },
            onSuccess = onSuccess,
            onError = onError
        )

    /**
     * Same wrapping as applyTransform, with only the animation options passed on to the suspend
     * removeActiveTransform.
     */
    public override fun removeActiveTransform(
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit =
        launchUnitCallback(
            scope = this,
            block = { this.removeActiveTransform(options) },
            onSuccess = onSuccess,
            onError = onError
        )

    /**
     * clientX, clientY and scale are forwarded without any range or sign check, so a scale of 0 or
     * a negative value reaches the request as given.
     */
    public override fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit = launchUnitCallback(
        scope = this,
        block = { this.zoomToClientPosition(clientX, clientY, scale, options) },
        onSuccess = onSuccess,
        onError = onError
    )

    /**
     * The rect is forwarded as given, and no check of its values is made on this side.
     */
    public override fun zoomToClientRect(
        rect: ZoomRect,
        options: TransformRectZoomOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit =
        launchUnitCallback(
            scope = this,
            block = { this.zoomToClientRect(rect, options) },
            onSuccess = onSuccess,
            onError = onError
        )

    /**
     * The mouse event object goes into the request whole, and no coordinates are read from it
     * here.
     */
    public override fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit =
        launchUnitCallback(
            scope = this,
            block = { this.zoomToEventPosition(event, scale, options) },
            onSuccess = onSuccess,
            onError = onError
        )

    /**
     * x and y are separate ViewportPoint values rather than one point, and they keep this order
     * all the way into the request.
     */
    public override fun zoomToPublicationViewportPosition(
        x: ViewportPoint,
        y: ViewportPoint,
        scale: Double,
        options: TransformAnimationOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit =
        launchUnitCallback(
            scope = this,
            block = { this.zoomToPublicationViewportPosition(x, y, scale, options) },
            onSuccess = onSuccess,
            onError = onError
        )

    /**
     * Like the suspend overload, this one accepts a null options. Both end in the same request.
     */
    public override fun zoomToPublicationViewportRect(
        rect: ZoomRect,
        unit: ZoomUnit,
        options: TransformRectZoomOptions?,
        onSuccess: () -> Unit,
        onError: (TelnetroException) -> Unit
    ): Unit =
        launchUnitCallback(
            scope = this,
            block = { this.zoomToPublicationViewportRect(rect, unit, options) },
            onSuccess = onSuccess,
            onError = onError
        )

    /**
     * A null data is not rejected here; it is sent inside the request as null.
     */
    override suspend fun applyTransform(
        data: TransformData?,
        options: TransformAnimationOptions?
    ): TelnetroResult<Unit> {
        // Each suspend variant catches every Throwable, including coroutine cancellation, and
        // turns it into TelnetroResult.Error, so callers never see a thrown exception and must
        // check the result instead.
        return try {
            // The request is built inside the try, so an exception thrown while constructing it
            // also ends as an Error result rather than escaping to the caller.
            val request = ViewOutgoingRequest.ApplyTransform(data, options)
            // The call does not finish until await() returns. Success is reported only
            // after the remote side has answered, not merely after the request was sent, and the
            // content of the reply is discarded.
            channel.bridgeInput.request(request, channel.channelId).await()
            // This line is reached only after await() returned normally, and Unit is the only
            // success value.
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }

    /**
     * Follows the same try, request, await and result steps as applyTransform and differs only in
     * the request type.
     */
    override suspend fun removeActiveTransform(options: TransformAnimationOptions?): TelnetroResult<Unit> {
        return try {
            val request = ViewOutgoingRequest.RemoveActiveTransform(options)
            channel.bridgeInput.request(request, channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }

    override suspend fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        options: TransformAnimationOptions?
    ): TelnetroResult<Unit> {
        return try {
            // The constructor takes clientX, clientY, scale, options in that order. All three
            // numbers are Double, so swapping clientX and clientY here would still compile and
            // would zoom to a mirrored position.
            val request =
                ViewOutgoingRequest.ZoomToClientPosition(clientX, clientY, scale, options)
            channel.bridgeInput.request(request, channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }

    override suspend fun zoomToClientRect(
        rect: ZoomRect,
        options: TransformRectZoomOptions?
    ): TelnetroResult<Unit> {
        return try {
            // Unlike the position zooms, this request carries TransformRectZoomOptions, and a null
            // value is sent as null with no default put in its place.
            val request = ViewOutgoingRequest.ZoomToClientRect(rect, options)
            channel.bridgeInput.request(request, channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }

    override suspend fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        options: TransformAnimationOptions?
    ): TelnetroResult<Unit> {
        return try {
            // Scale is sent next to the event unchanged, so the zoom level does not depend on
            // anything read from the event on this side.
            val request = ViewOutgoingRequest.ZoomToEventPosition(event, scale, options)
            channel.bridgeInput.request(request, channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }

    override suspend fun zoomToPublicationViewportPosition(
        x: ViewportPoint,
        y: ViewportPoint,
        scale: Double,
        options: TransformAnimationOptions?
    ): TelnetroResult<Unit> {
        return try {
            // x and y share the type ViewportPoint, so the compiler would not catch them being
            // swapped in this argument list.
            val request =
                ViewOutgoingRequest.ZoomToPublicationViewportPosition(x, y, scale, options)
            channel.bridgeInput.request(request, channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }

    override suspend fun zoomToPublicationViewportRect(
        rect: ZoomRect,
        unit: ZoomUnit,
        options: TransformRectZoomOptions?
    ): TelnetroResult<Unit> {
        return try {
            // Only this request replaces a null options with a default-constructed
            // TransformRectZoomOptions. For example, options = null here sends
            // TransformRectZoomOptions(), while zoomToClientRect with null sends null.
            val request = ViewOutgoingRequest.ZoomToPublicationViewportRect(
                rect,
                unit,
                options ?: TransformRectZoomOptions()
            )
            // unit is sent alongside rect and is not applied to the rect's values on this side;
            // the reply is awaited and discarded as in the other overloads.
            channel.bridgeInput.request(request, channel.channelId).await()
            TelnetroResult.Success(Unit)
        } catch (throwable: Throwable) {
            TelnetroResult.Error(exception = throwable.toTelnetroException())
        }
    }
}
