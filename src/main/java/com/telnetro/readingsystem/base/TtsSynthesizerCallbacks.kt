package com.telnetro.readingsystem.base

/**
 * What a TtsSynthesizer reports back about the utterances it speaks, each by the utterance's id.
 */
interface TtsSynthesizerCallbacks {
    /**
     * Speaking reached a word boundary at charOffset of the utterance's text; charLength is the
     * length up to the next boundary, or null if not known.
     */
    fun onUtteranceBoundary(utteranceId: Int, charOffset: Int, charLength: Int?)

    /**
     * End, error and pause are reported with the same id as the boundary reports.
     */
    fun onUtteranceEnd(utteranceId: Int)

    fun onUtteranceError(utteranceId: Int, errorMessage: String)

    fun onUtterancePaused(utteranceId: Int)
}
