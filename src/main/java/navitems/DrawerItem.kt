package navitems

/** A drawer entry shown as a line of text. */
class DrawerItem : DrawerItemBase()
