package ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import reader.LayoutIds
import reader.ReaderViewModel
import com.telnetro.core.locator.SimpleLocatorData
import ui.binding.SimpleTextBinding

/**
 * Shows a list of texts (search hits, bookmarks), one simple_text row each. Tapping a row goes to
 * the locator at the same position; a row whose locator is null does nothing.
 */
internal class ReaderListAdapter(
    private val context: Context,
    private val texts: List<String>,
    private val locators: List<SimpleLocatorData?>,
    private val controller: ReaderViewModel
) : BaseAdapter() {

    override fun getCount(): Int = texts.size

    override fun getItem(position: Int): String = texts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row when one is passed in. The text and click listener are both
        // overwritten below, so nothing from the row's earlier position remains.
        val row = convertView ?: LayoutInflater.from(context).inflate(LayoutIds.simpleText, parent, false)
        SimpleTextBinding.bind(row).text.text = texts[position]
        row.setOnClickListener {
            // getOrNull lets locators be shorter than texts. Rows past the end of locators do
            // nothing instead of throwing.
            val locator = locators.getOrNull(position)
            if (locator != null) {
                controller.goToLocator(locator)
            }
        }
        return row
    }
}
