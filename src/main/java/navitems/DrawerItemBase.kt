package navitems

/**
 * An entry of the contents drawer: a name, an identifier, whether tapping selects it, and what a
 * tap does. The with* setters return the item itself.
 */
abstract class DrawerItemBase {
    var name: String? = null
        private set
    /**
     * Stays -1 until withIdentifier is called.
     */
    var identifier: Int = -1
        private set
    var isSelectable: Boolean = true
        private set
    /** Set by the drawer: the entry is shown as the current one. */
    var isSelected: Boolean = false
        /**
         * Only code in this module can change the selection; callers elsewhere can only read it.
         */
        internal set
    /**
     * Stays null until withOnClick sets an action.
     */
    internal var onClick: (() -> Unit)? = null
        private set

    fun withName(name: String): DrawerItemBase {
        this.name = name
        return this
    }

    fun withIdentifier(identifier: Int): DrawerItemBase {
        this.identifier = identifier
        return this
    }

    fun withSelectable(selectable: Boolean): DrawerItemBase {
        this.isSelectable = selectable
        return this
    }

    fun withOnClick(action: () -> Unit): DrawerItemBase {
        this.onClick = action
        return this
    }
}
