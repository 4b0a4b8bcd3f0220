package ui

import android.widget.SeekBar

/** A seek bar listener that only needs onProgressChanged; the tracking callbacks do nothing. */
interface SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
    /**
     * Default bodies mean implementers override only onProgressChanged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
