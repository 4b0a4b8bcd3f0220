package ui

/** An empty helper that ReaderActivity creates; the screen calls none of its members. */
class ViewHelper
