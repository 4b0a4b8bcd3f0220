package com.telnetro.readingsystem.base

/**
 * A content position timeline created for an EPUB publication.
 */
interface EpubContentPositionTimeline : ContentPositionTimeline
