package navitems

/** A thin line between groups of drawer entries; it cannot be selected. */
class DrawerDivider : DrawerItemBase() {
    init {
        // Every divider starts unselectable; a later withSelectable(true) on it would still
        // override this.
        withSelectable(false)
    }
}
