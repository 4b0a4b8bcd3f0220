/*
 * Binds the reader screen's root view: inflate turns the reader layout into a view tree, and bind
 * walks that tree to collect the top-level widgets plus three nested panel bindings. Lookups run
 * in a fixed order, and each panel's own bind runs as soon as its container is found, so a view
 * missing inside a panel is reported before any later top-level view is checked. The first missing
 * view ends the walk with a NullPointerException naming its resource, and a view of the wrong
 * class fails with ClassCastException at its cast. The result holds only final references taken
 * when bind ran.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telnetro.readingsystem.base.TelnetroReadingSystemView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import reader.LayoutIds;
import reader.ViewIds;
import util.ViewFinder;

/** Binding for reader root view. */
public final class ReaderActivityBinding {
    /**
     * Root of the inflated tree, cast only after every lookup succeeds, so a root of another class
     * still goes through all the child checks before failing; exposed through getRoot.
     */
    private final CoordinatorLayout rootView;
    public final ConstraintLayout contentLayout;
    public final FloatingActionButton fab;
    public final AppBarLayout appBarLayout;
    /**
     * Holds the nested binding made from the listPanel container rather than the raw view;
     * settingsPanel and searchPanel follow the same pattern.
     */
    public final ListPanelBinding panelList;
    public final SettingsPanelBinding settingsPanel;
    public final View divider;
    public final TelnetroReadingSystemView readingView;
    public final SearchPanelBinding searchPanel;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final TextView pageText;
    public final TextView progressText;
    public final TextView statusText;

    private ReaderActivityBinding(
        CoordinatorLayout rootView,
        ConstraintLayout contentLayout,
        FloatingActionButton fab,
        AppBarLayout appBarLayout,
        ListPanelBinding panelList,
        SettingsPanelBinding settingsPanel,
        View divider,
        TelnetroReadingSystemView readingView,
        SearchPanelBinding searchPanel,
        Toolbar toolbar,
        TextView titleText,
        TextView pageText,
        TextView progressText,
        TextView statusText
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.fab = fab;
        this.appBarLayout = appBarLayout;
        this.panelList = panelList;
        this.settingsPanel = settingsPanel;
        this.divider = divider;
        this.readingView = readingView;
        this.searchPanel = searchPanel;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.pageText = pageText;
        this.progressText = progressText;
        this.statusText = statusText;
    }

    /**
     * Any lookup that comes back null is treated as a missing view, and the nesting means each
     * check runs only if all the ones before it passed. Example: if contentLayout, fab and appBar
     * exist but listPanel does not, id is left at listPanel and the thrown message names that
     * resource.
     */
    public static ReaderActivityBinding bind(View rootView) {
        // id holds the view being looked up, so a missing one is reported by its resource name
        int id = ViewIds.contentLayout;
        ConstraintLayout contentLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
        if (contentLayout != null) {
            id = ViewIds.fab;
            FloatingActionButton fab = (FloatingActionButton) ViewFinder.findChildViewById(rootView, id);
            if (fab != null) {
                // The appBarLayout field is bound from the appBar ID, so a missing one is reported
                // under that name.
                id = ViewIds.appBar;
                AppBarLayout topBar = (AppBarLayout) ViewFinder.findChildViewById(rootView, id);
                if (topBar != null) {
                    id = ViewIds.listPanel;
                    View listPanel = ViewFinder.findChildViewById(rootView, id);
                    if (listPanel != null) {
                        // Delegates to the panel's own binding, which can throw its own
                        // NullPointerException or ClassCastException; that exception escapes here
                        // and the remaining top-level lookups never run.
                        ListPanelBinding listPanelBinding = ListPanelBinding.bind(listPanel);
                        id = ViewIds.settingsPanel;
                        View settingsPanel = ViewFinder.findChildViewById(rootView, id);
                        if (settingsPanel != null) {
                            SettingsPanelBinding settingsPanelBinding = SettingsPanelBinding.bind(settingsPanel);
                            id = ViewIds.divider;
                            View divider = ViewFinder.findChildViewById(rootView, id);
                            if (divider != null) {
                                id = ViewIds.readingView;
                                // The cast fails with ClassCastException if the view under the
                                // readingView ID is any class other than TelnetroReadingSystemView
                                // or a subclass.
                                TelnetroReadingSystemView readingView = (TelnetroReadingSystemView) ViewFinder.findChildViewById(rootView, id);
                                if (readingView != null) {
                                    id = ViewIds.searchPanel;
                                    View searchPanel = ViewFinder.findChildViewById(rootView, id);
                                    if (searchPanel != null) {
                                        SearchPanelBinding searchPanelBinding = SearchPanelBinding.bind(searchPanel);
                                        id = ViewIds.toolbar;
                                        Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(rootView, id);
                                        if (toolbar != null) {
                                            id = ViewIds.titleText;
                                            TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                            if (titleText != null) {
                                                id = ViewIds.pageText;
                                                TextView pageText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                if (pageText != null) {
                                                    id = ViewIds.progressText;
                                                    TextView progressText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                    if (progressText != null) {
                                                        id = ViewIds.statusText;
                                                        TextView statusText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                        if (statusText != null) {
                                                            return new ReaderActivityBinding(
                                                                (CoordinatorLayout) rootView,
                                                                contentLayout,
                                                                fab,
                                                                topBar,
                                                                listPanelBinding,
                                                                settingsPanelBinding,
                                                                divider,
                                                                readingView,
                                                                searchPanelBinding,
                                                                toolbar,
                                                                titleText,
                                                                pageText,
                                                                progressText,
                                                                statusText
                                                            );
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; id still holds that lookup's ID because
        // each step assigns id before searching.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is not
     * attached anywhere.
     */
    public static ReaderActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is handed to the inflater only for layout parameters, with attaching forced off;
     * when attachToRoot is true the root is added by addView afterwards, which needs a non-null
     * parent, and bind runs after that addition.
     */
    public static ReaderActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(LayoutIds.readerActivity, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Returns the same instance passed to bind or produced by inflate, the top of the tree in
     * which all other fields were found.
     */
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
