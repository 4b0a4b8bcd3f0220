/*
 * Binds a layout whose root is a LinearLayout holding one required TextView under the label ID;
 * inflate creates that layout and bind checks for the text view, throwing a NullPointerException
 * naming the label resource if it is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import reader.LayoutIds;
import reader.ViewIds;
import util.ViewFinder;

/** Binding for a layout holding a single TextView. */
public final class SimpleTextBinding {
    private final LinearLayout rootView;
    public final TextView text;

    private SimpleTextBinding(LinearLayout rootView, TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    public static SimpleTextBinding bind(View rootView) {
        int id = ViewIds.label;
        TextView text = (TextView) ViewFinder.findChildViewById(rootView, id);
        if (text == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast runs only after the label is found, so a missing label is reported before
        // a wrong root type.
        return new SimpleTextBinding((LinearLayout) rootView, text);
    }

    public static SimpleTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToRoot true the parent must be non-null, since the root is added by addView
     * rather than by the inflater.
     */
    public static SimpleTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(LayoutIds.simpleText, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }

        return bind(root);
    }
}
