package com.telnetro.readingsystem.base

/**
 * A range of content in a publication, as content locations and content position timelines
 * create it.
 */
interface ContentRangeLike
