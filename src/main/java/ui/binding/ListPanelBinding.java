/*
 * Wraps an already-inflated list panel root and looks up its list, title and footer text views by
 * ID, keeping typed references to them. bind checks the three views in a fixed order and stops at
 * the first missing one, throwing a NullPointerException that names that view's resource. On
 * success every field is final and set once.
 */
package ui.binding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import reader.ViewIds;
import util.ViewFinder;

/** Binding for list panel. */
public final class ListPanelBinding {
    /**
     * The root and bookmarkSheet fields always hold the same ConstraintLayout instance.
     */
    private final ConstraintLayout rootView;
    public final ConstraintLayout bookmarkSheet;
    public final ListView bookmarkList;
    public final TextView titleText;
    public final AppCompatTextView footerText;

    private ListPanelBinding(ConstraintLayout rootView, ConstraintLayout bookmarkSheet, ListView bookmarkList, TextView titleText, AppCompatTextView footerText) {
        this.rootView = rootView;
        this.bookmarkSheet = bookmarkSheet;
        this.bookmarkList = bookmarkList;
        this.titleText = titleText;
        this.footerText = footerText;
    }

    public static ListPanelBinding bind(View rootView) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException even when every child view exists.
        ConstraintLayout layout = (ConstraintLayout) rootView;
        // id holds the view being looked up, so a missing one is reported by its resource name
        int id = ViewIds.listView;
        ListView listView = (ListView) ViewFinder.findChildViewById(rootView, id);
        if (listView != null) {
            id = ViewIds.listTitle;
            TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (titleText != null) {
                id = ViewIds.emptyText;
                // The footer field is filled from the emptyText ID, so a missing footer is
                // reported under that name.
                AppCompatTextView footerText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, id);
                if (footerText != null) {
                    return new ListPanelBinding(layout, layout, listView, titleText, footerText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
