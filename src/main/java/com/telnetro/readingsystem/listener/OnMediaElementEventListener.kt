/*
 * Declares eight media element callbacks that all take the same
 * PublicationMediaElementEngineEventData, so an implementation learns the kind of event only from
 * which method is called. None has a default body, so each must be overridden.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData

/**
 * Events of the media elements (audio, video) in the publication's documents.
 */
interface OnMediaElementEventListener {
    fun onMediaElementCurrentTimeChanged(event: PublicationMediaElementEngineEventData)
    /**
     * Paired with onMediaElementOutsideVisiblePages just below.
     */
    fun onMediaElementInsideVisiblePages(event: PublicationMediaElementEngineEventData)
    fun onMediaElementOutsideVisiblePages(event: PublicationMediaElementEngineEventData)
    fun onMediaElementPaused(event: PublicationMediaElementEngineEventData)
    fun onMediaElementPlay(event: PublicationMediaElementEngineEventData)
    fun onMediaElementReady(event: PublicationMediaElementEngineEventData)
    fun onMediaElementSeeked(event: PublicationMediaElementEngineEventData)
    fun onMediaElementWaiting(event: PublicationMediaElementEngineEventData)
}
