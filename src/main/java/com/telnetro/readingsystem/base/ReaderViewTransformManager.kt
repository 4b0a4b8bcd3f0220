package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import geometry.ViewportPoint
import geometry.ZoomRect
import geometry.ZoomUnit

/**
 * This is the interface for manipulating the view transform in the reading system. It can be used
 * for zooming and panning interactions with text and images.
 *
 * The most simple zoom usage is [zoomToClientPosition].
 */
interface ReaderViewTransformManager {
    /**
     * Specifies if transformations can currently be performed.
     *
     * If set to true, [applyTransform], [zoomToClientPosition], [zoomToPublicationViewportPosition], and [zoomToClientRect]  can be used.
     */
    val canTransform: Boolean

    /**
     * Retrieves the currently active transform.
     */
    val activeTransform: TransformData?

    /**
     * Applies a transform to the current viewport.
     * This overrides the existing transform.
     *
     * @param transformData Specifies the transform that should be applied to the viewport.
     * Can be used to control the translation, scale and rotation amount of the viewport.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     * @param onSuccess Called when the transform has been successfully applied.
     * @param onError Called if an error prevents the transform from being applied to the viewport.
     *
     * @see canTransform
     */
    fun applyTransform(
        transformData: TransformData?,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Applies a transform to the current viewport.
     * This overrides the existing transform.
     *
     * @param transformData Specifies the transform that should be applied to the viewport.
     * Can be used to control the translation, scale and rotation amount of the viewport.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     *
     * @throws TelnetroException if an error prevents the transform from being applied to the viewport.
     *
     * @see canTransform
     */
    suspend fun applyTransform(
        transformData: TransformData?,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions()
    ): TelnetroResult<Unit>


    /**
     * Scale the current viewport by the specified zoom factor, while keeping a target client position fixed.
     * This can zoom towards any target between the four corners of the viewport.
     *
     * @param onSuccess Called when the transform has been successfully applied.
     * @param onError Called if an error prevents the transform from being applied to the viewport.
     *
     * @param clientX sets the x position of the target client position to keep fixed during scaling
     * @param clientY sets the y position of the target client position to keep fixed during scaling
     * @param scale specifies the factor to scale the viewport by.
     *
     *  A scale below 1 zooms out,
     *  a scale above 1 zooms in
     *  and 1 has no effect.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     */
    fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Scale the current viewport by the specified zoom factor, while keeping a target client position fixed.
     * This can zoom towards any target between the four corners of the viewport.
     *
     * @param clientX sets the x position of the target client position to keep fixed during scaling
     * @param clientY sets the y position of the target client position to keep fixed during scaling
     * @param scale specifies the factor to scale the viewport by.
     *
     *  A scale below 1 zooms out,
     *  a scale above 1 zooms in
     *  and 1 has no effect.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     *
     * @throws TelnetroException if an error prevents the transform from being applied to the viewport.
     */
    suspend fun zoomToClientPosition(
        clientX: Double,
        clientY: Double,
        scale: Double,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions(),
    ): TelnetroResult<Unit>


    /**
     * Scale the current viewport by the specified zoom factor, while keeping a target client position fixed.
     * This can zoom towards any target between the four corners of the viewport.
     *
     * @param onSuccess Called when the transform has been successfully applied.
     * @param onError Called if an error prevents the transform from being applied to the viewport.
     *
     * @param event is used to infer the clientX and clientY so you don't have to.
     * @param scale specifies the factor to scale the viewport by.
     *
     *  A scale below 1 zooms out,
     *  a scale above 1 zooms in
     *  and 1 has no effect.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     */
    fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Scale the current viewport by the specified zoom factor, while keeping a target client position fixed.
     * This can zoom towards any target between the four corners of the viewport.
     *
     * @param event is used to infer the clientX and clientY so you don't have to.
     * @param scale specifies the factor to scale the viewport by.
     *
     *  A scale below 1 zooms out,
     *  a scale above 1 zooms in
     *  and 1 has no effect.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     *
     * @throws TelnetroException if an error prevents the transform from being applied to the viewport.
     */
    suspend fun zoomToEventPosition(
        event: MouseEngineEventData,
        scale: Double,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions()
    ): TelnetroResult<Unit>


    /**
     * Zooms the viewport so that the specified [rect] matches the viewport size.
     *
     * @param onSuccess Called when the transform has been successfully applied.
     * @param onError Called if an error prevents the transform from being applied to the viewport.
     *
     * @param rect the client rectangle that should match the viewport.
     * @param options Optional configuration to control the rules applied to the zoom transform and the animated transition.
     */
    fun zoomToClientRect(
        rect: ZoomRect,
        options: TransformRectZoomOptions? = TransformRectZoomOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Zooms the viewport so that the specified [rect] matches the viewport size.
     *
     * @param rect the client rectangle that should match the viewport.
     * @param options Optional configuration to control the rules applied to the zoom transform and the animated transition.
     *
     * @throws TelnetroException if an error prevents the transform from being applied to the viewport.
     */
    suspend fun zoomToClientRect(
        rect: ZoomRect,
        options: TransformRectZoomOptions? = TransformRectZoomOptions()
    ): TelnetroResult<Unit>


    /**
     * Scale the current viewport by the specified zoom factor, while keeping a target position fixed.
     * This can zoom towards any target between the four corners of the viewport.
     *
     * @param onSuccess Called when the transform has been successfully applied.
     * @param onError Called if an error prevents the transform from being applied to the viewport.
     *
     * @param x sets the x position of the target position to keep fixed during scaling
     * @param y sets the y position of the target position to keep fixed during scaling
     * @param scale specifies the factor to scale the viewport by.
     *
     *  A scale below 1 zooms out,
     *  a scale above 1 zooms in
     *  and 1 has no effect.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     */
    fun zoomToPublicationViewportPosition(
        x: ViewportPoint,
        y: ViewportPoint,
        scale: Double,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Scale the current viewport by the specified zoom factor, while keeping a target position fixed.
     * This can zoom towards any target between the four corners of the viewport.
     *
     * @param x sets the x position of the target position to keep fixed during scaling
     * @param y sets the y position of the target position to keep fixed during scaling
     * @param scale specifies the factor to scale the viewport by.
     *
     *  A scale below 1 zooms out,
     *  a scale above 1 zooms in
     *  and 1 has no effect.
     * @param animationOptions Optional configuration to control the animated transition of the transform to the new viewport.
     *
     * @throws TelnetroException if an error prevents the transform from being applied to the viewport.
     */
    suspend fun zoomToPublicationViewportPosition(
        x: ViewportPoint,
        y: ViewportPoint,
        scale: Double,
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions()
    ): TelnetroResult<Unit>

    /**
     * Zooms the viewport so that the specified [rect] matches the viewport size.
     *
     * @param onSuccess Called when the transform has been successfully applied.
     * @param onError Called if an error prevents the transform from being applied to the viewport.
     *
     * @param rect the rectangle that should match the viewport.
     * @param unit specifies the unit of the zoom rect.
     * @param options Optional configuration to control the rules applied to the zoom transform and the animated transition.
     */
    fun zoomToPublicationViewportRect(
        rect: ZoomRect,
        unit: ZoomUnit,
        options: TransformRectZoomOptions? = TransformRectZoomOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Zooms the viewport so that the specified [rect] matches the viewport size.
     *
     * @param rect the rectangle that should match the viewport.
     * @param unit specifies the unit of the zoom rect.
     * @param options Optional configuration to control the rules applied to the zoom transform and the animated transition.
     *
     * @throws TelnetroException if an error prevents the transform from being applied to the viewport.
     */
    suspend fun zoomToPublicationViewportRect(
        rect: ZoomRect,
        unit: ZoomUnit,
        options: TransformRectZoomOptions? = TransformRectZoomOptions(),
    ): TelnetroResult<Unit>

    /**
     * Removes the currently active transform
     *
     * @param onSuccess Called when the active transform has been successfully removed.
     * @param onError Called if an error prevents the transform from being removed from the viewport.
     *
     * @param animationOptions Optional configuration to control the animated transition when removing the active transform.
     */
    fun removeActiveTransform(
        animationOptions: TransformAnimationOptions? = TransformAnimationOptions(),
        onSuccess: () -> Unit = {},
        onError: (TelnetroException) -> Unit = {}
    )

    /**
     * Removes the currently active transform
     *
     * @param animationOptions Optional configuration to control the animated transition when removing the active transform.
     *
     * @throws TelnetroException if an error prevents the transform from being removed from the viewport.
     */
    suspend fun removeActiveTransform(animationOptions: TransformAnimationOptions? = TransformAnimationOptions()): TelnetroResult<Unit>
}
