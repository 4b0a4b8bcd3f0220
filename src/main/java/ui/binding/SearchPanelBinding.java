/*
 * Collects the search panel's input field, result list and empty-state text from an inflated panel
 * root, in that order, stopping at the first missing view with a NullPointerException that names
 * its resource. The root is kept both privately and as the public contentLayout field, which bind
 * fills with the same cast instance.
 */
package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import reader.ViewIds;
import util.ViewFinder;

/** Binding for search panel. */
public final class SearchPanelBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout contentLayout;
    public final EditText searchInput;
    public final ListView searchResultList;
    public final AppCompatTextView emptyText;

    private SearchPanelBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, EditText searchInput, ListView searchResultList, AppCompatTextView emptyText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.searchInput = searchInput;
        this.searchResultList = searchResultList;
        this.emptyText = emptyText;
    }

    public static SearchPanelBinding bind(View rootView) {
        // Cast before any lookup, so a root that is not a ConstraintLayout fails first with
        // ClassCastException.
        ConstraintLayout layout = (ConstraintLayout) rootView;
        // id holds the view being looked up, so a missing one is reported by its resource name
        int id = ViewIds.searchInput;
        EditText searchInput = (EditText) ViewFinder.findChildViewById(rootView, id);
        if (searchInput != null) {
            // The result list is bound from the listView ID, which ListPanelBinding also looks up
            // for its own list.
            id = ViewIds.listView;
            ListView resultList = (ListView) ViewFinder.findChildViewById(rootView, id);
            if (resultList != null) {
                id = ViewIds.emptyText;
                AppCompatTextView emptyText = (AppCompatTextView) ViewFinder.findChildViewById(rootView, id);
                if (emptyText != null) {
                    return new SearchPanelBinding(layout, layout, searchInput, resultList, emptyText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
