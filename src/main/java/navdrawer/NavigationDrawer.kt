/*
 * Builds one ListView in init, styles it and adds it to the activity's content view, so the drawer
 * exists as soon as it is constructed. The items list is the only data source: the adapter reads
 * it by position, and every method that changes items or their selection calls
 * notifyDataSetChanged afterwards. Open and closed are not stored separately but read from the
 * list view's visibility. Dividers and text rows use two view types, so a recycled view always has
 * the shape its row needs.
 */
package navdrawer

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import reader.ViewIds
import navitems.DrawerDivider
import navitems.DrawerItemBase

/**
 * The contents drawer: a list at the start edge of the activity's content, over the screen while
 * open and gone while closed. Tapping an entry selects it (when selectable), runs its click and
 * closes the drawer.
 */
class NavigationDrawer internal constructor(activity: Activity, private val enabled: Boolean) {
    /**
     * Positions in this list are the adapter's positions and the click listener's positions;
     * entries keep the order they were added in, and duplicates are kept.
     */
    private val items = ArrayList<DrawerItemBase>()
    private val adapter = EntryAdapter()
    private val listView = ListView(activity)

    init {
        // Converts dp to pixels: with density 2.0 the elevation is 32 px and the width 560 px.
        val density = activity.resources.displayMetrics.density
        listView.id = ViewIds.navigationDrawer
        listView.adapter = adapter
        // No list divider is drawn; DrawerDivider entries draw their own line rows instead.
        listView.divider = null
        listView.setBackgroundColor(Color.WHITE)
        listView.elevation = 16 * density
        // Starts closed; only open() makes it visible.
        listView.visibility = View.GONE
        // ListView does not deliver clicks for positions where the adapter's isEnabled is false,
        // so item is never a DrawerDivider here.
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            // Every entry is cleared before the tapped one is set, so a tap leaves at most one
            // entry selected; select() does not clear the others.
            if (item.isSelectable) {
                deselect()
                item.isSelected = true
                adapter.notifyDataSetChanged()
            }
            item.onClick?.invoke()
            // The drawer closes after every tap, whether or not the entry was selectable or had a
            // click.
            close()
        }
        // The activity's content view must already be set; the drawer is added as the last child
        // of android.R.id.content.
        val content = activity.findViewById<View>(android.R.id.content) as ViewGroup
        content.addView(
            listView,
            FrameLayout.LayoutParams((280 * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START)
        )
    }

    fun open() {
        // When not enabled, open does nothing and isOpen stays false.
        if (enabled) {
            listView.visibility = View.VISIBLE
            // Raises the list above content views added after it.
            listView.bringToFront()
        }
    }

    fun close() {
        listView.visibility = View.GONE
    }

    fun isOpen(): Boolean = listView.visibility == View.VISIBLE

    /** Removes every entry. */
    fun clear() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    fun add(item: DrawerItemBase) {
        items.add(item)
        adapter.notifyDataSetChanged()
    }

    fun addAll(vararg items: DrawerItemBase) {
        this.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

    /**
     * Marks the selectable entry with this identifier as current (others stay as they are); with
     * fireOnClick its click runs too. An unknown identifier does nothing.
     */
    fun select(identifier: Int, fireOnClick: Boolean) {
        // Only the first selectable entry with this identifier matches; entries that never set an
        // identifier all share -1.
        val item = items.firstOrNull { it.identifier == identifier && it.isSelectable } ?: return
        item.isSelected = true
        adapter.notifyDataSetChanged()
        // Unlike a tap, this neither clears other selections nor closes the drawer.
        if (fireOnClick) {
            item.onClick?.invoke()
        }
    }

    /** Clears the selection. */
    fun deselect() {
        for (item in items) {
            item.isSelected = false
        }
        adapter.notifyDataSetChanged()
    }

    private inner class EntryAdapter : BaseAdapter() {
        override fun getCount(): Int = items.size

        override fun getItem(position: Int): DrawerItemBase = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Two view types keep recycling apart: type 1 rows are plain divider Views, type 0 rows
         * are TextViews, so the cast below never meets a divider view.
         */
        override fun getViewTypeCount(): Int = 2

        override fun getItemViewType(position: Int): Int = if (items[position] is DrawerDivider) 1 else 0

        override fun areAllItemsEnabled(): Boolean = false

        /**
         * Disabled rows take no clicks and show no pressed state.
         */
        override fun isEnabled(position: Int): Boolean = items[position] !is DrawerDivider

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = items[position]
            if (item is DrawerDivider) {
                // The line is 1 pixel high, not 1 dp.
                val line = convertView ?: View(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    setBackgroundColor(Color.LTGRAY)
                }
                return line
            }
            // The root of simple_list_item_activated_1 is a TextView, which the cast relies on.
            val row = (convertView ?: LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_activated_1, parent, false)) as TextView
            row.text = item.name
            // Entries that cannot be selected are headings (the collection titles).
            row.setTypeface(null, if (item.isSelectable) Typeface.NORMAL else Typeface.BOLD)
            // The activated state is what shows the current entry, so it must be reset on every
            // bind of a recycled row.
            row.isActivated = item.isSelected
            return row
        }
    }
}
