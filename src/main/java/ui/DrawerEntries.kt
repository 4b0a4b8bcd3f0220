package ui

import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemData
import navitems.DrawerItem

/**
 * The drawer entries of a navigation item and, after it, of its descendants in document order.
 * Each entry is named by the item's text, identified by the item's id, and hands the item to
 * onClick when tapped.
 */
fun buildDrawerEntries(
    item: ReaderPublicationNavigationItemData,
    onClick: (ReaderPublicationNavigationItemData) -> Unit
): List<DrawerItem> {
    val entry = DrawerItem()
    entry.withName(item.textContent)
    entry.withIdentifier(item.id)
    entry.withOnClick { onClick(item) }
    // Pre-order: an item's own entry comes before its children's, and each child's whole subtree
    // comes before the next child.
    return listOf(entry) + item.children.flatMap { buildDrawerEntries(it, onClick) }
}
