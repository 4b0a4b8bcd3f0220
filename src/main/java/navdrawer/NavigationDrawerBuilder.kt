package navdrawer

import android.app.Activity

/** Builds the contents drawer of an activity whose content view is already set. */
class NavigationDrawerBuilder {
    private lateinit var activity: Activity
    private var enabled = true

    fun withActivity(activity: Activity): NavigationDrawerBuilder {
        this.activity = activity
        return this
    }

    /** A drawer that is not enabled does not open. */
    fun withEnabled(enabled: Boolean): NavigationDrawerBuilder {
        this.enabled = enabled
        return this
    }

    /**
     * build throws UninitializedPropertyAccessException if withActivity was never called; enabled
     * defaults to true.
     */
    fun build(): NavigationDrawer = NavigationDrawer(activity, enabled)
}
