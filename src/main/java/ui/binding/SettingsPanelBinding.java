/*
 * Gathers the reader settings controls (spinners, seek bars with their value labels, page and
 * media buttons, a night-mode check box and two ConstraintLayout Groups) from an already-inflated
 * root and hands them to the private constructor in one call. bind runs twenty-two child lookups
 * strictly in sequence, each guarded by the success of all earlier ones, and casts the root itself
 * to ScrollView partway through. The first null lookup ends the walk with a NullPointerException
 * naming that view's resource. No listeners, adapters or values are set here; the binding only
 * holds references.
 */
package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.google.android.material.checkbox.MaterialCheckBox;

import reader.ViewIds;
import util.ViewFinder;

/** Binding for settings panel. */
public final class SettingsPanelBinding {
    /**
     * Same ScrollView instance as the public scrollView field; bind passes the cast root for both.
     */
    private final ScrollView rootView;
    public final TextView titleText;
    /**
     * bind sets no adapter or listener on this spinner or on fontFamilySpinner, so both come back
     * exactly as inflated.
     */
    public final Spinner layoutSpinner;
    /**
     * Not found by ID; it is the root passed to bind, cast to ScrollView.
     */
    public final ScrollView scrollView;
    /**
     * The view under the nightModeSwitch ID must be a MaterialCheckBox or a subclass, or the cast
     * in bind throws ClassCastException.
     */
    public final MaterialCheckBox nightModeSwitch;
    /**
     * Each margin, spacing and font-scale SeekBar has a matching TextView field like this one;
     * bind only finds them and sets up no link between a bar and its label.
     */
    public final TextView verticalMarginValue;
    public final Spinner fontFamilySpinner;
    public final TextView mediaPlaceholder;
    /**
     * Unlike the margin, spacing and font-scale bars, progressSeekBar has no TextView field named
     * to match it.
     */
    public final SeekBar progressSeekBar;
    public final SeekBar lineSpacingSeekBar;
    public final TextView pageIndicatorText;
    public final TextView lineSpacingValue;
    public final SeekBar verticalMarginSeekBar;
    /**
     * The three segment and play controls are typed as ImageView, so any ImageView subclass such
     * as ImageButton passes the cast.
     */
    public final ImageView previousSegmentButton;
    public final ImageView playPauseButton;
    public final ImageView nextSegmentButton;
    /**
     * A ConstraintLayout Group references other views by ID rather than containing them, and
     * changing its visibility applies to the views it lists; advancedGroup has the same type.
     */
    public final Group mediaControlsGroup;
    /**
     * Page buttons are typed Button, unlike the ImageView segment controls, so a view under these
     * IDs must be a Button or subclass.
     */
    public final Button previousPageButton;
    public final TextView fontScaleValue;
    public final SeekBar fontScaleSeekBar;
    public final Button nextPageButton;
    public final Group advancedGroup;
    public final SeekBar horizontalMarginSeekBar;
    public final TextView horizontalMarginValue;

    /**
     * Parameter order follows the field declarations, not the lookup order in bind; the call in
     * bind must keep the two in step, since many neighbouring parameters share a type and a swap
     * would still compile.
     */
    private SettingsPanelBinding(
        ScrollView rootView,
        TextView titleText,
        Spinner layoutSpinner,
        ScrollView scrollView,
        MaterialCheckBox nightModeSwitch,
        TextView verticalMarginValue,
        Spinner fontFamilySpinner,
        TextView mediaPlaceholder,
        SeekBar progressSeekBar,
        SeekBar lineSpacingSeekBar,
        TextView pageIndicatorText,
        TextView lineSpacingValue,
        SeekBar verticalMarginSeekBar,
        ImageView previousSegmentButton,
        ImageView playPauseButton,
        ImageView nextSegmentButton,
        Group mediaControlsGroup,
        Button previousPageButton,
        TextView fontScaleValue,
        SeekBar fontScaleSeekBar,
        Button nextPageButton,
        Group advancedGroup,
        SeekBar horizontalMarginSeekBar,
        TextView horizontalMarginValue
    ) {
        // Plain assignments with no null checks; non-null fields rest entirely on bind having
        // found every view before calling.
        this.rootView = rootView;
        this.titleText = titleText;
        this.layoutSpinner = layoutSpinner;
        this.scrollView = scrollView;
        this.nightModeSwitch = nightModeSwitch;
        this.verticalMarginValue = verticalMarginValue;
        this.fontFamilySpinner = fontFamilySpinner;
        this.mediaPlaceholder = mediaPlaceholder;
        this.progressSeekBar = progressSeekBar;
        this.lineSpacingSeekBar = lineSpacingSeekBar;
        this.pageIndicatorText = pageIndicatorText;
        this.lineSpacingValue = lineSpacingValue;
        this.verticalMarginSeekBar = verticalMarginSeekBar;
        this.previousSegmentButton = previousSegmentButton;
        this.playPauseButton = playPauseButton;
        this.nextSegmentButton = nextSegmentButton;
        this.mediaControlsGroup = mediaControlsGroup;
        this.previousPageButton = previousPageButton;
        this.fontScaleValue = fontScaleValue;
        this.fontScaleSeekBar = fontScaleSeekBar;
        this.nextPageButton = nextPageButton;
        this.advancedGroup = advancedGroup;
        this.horizontalMarginSeekBar = horizontalMarginSeekBar;
        this.horizontalMarginValue = horizontalMarginValue;
    }

    /**
     * Every lookup assigns id before it searches, and each branch runs only when all previous
     * views were found, so at most one NullPointerException is thrown and it names the first
     * missing view. Example: with the title, layout spinner, night-mode switch and vertical margin
     * label present but fontFamilySpinner absent, the walk stops after five lookups and the
     * message names fontFamilySpinner's resource.
     */
    public static SettingsPanelBinding bind(View rootView) {
        // id holds the view being looked up, so a missing one is reported by its resource name
        int id = ViewIds.settingsTitle;
        // A view found under an ID but of another class does not take the missing-view path; its
        // cast throws ClassCastException straight away.
        TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ViewIds.layoutSpinner;
            Spinner layoutSpinner = (Spinner) ViewFinder.findChildViewById(rootView, id);
            if (layoutSpinner != null) {
                // The root cast happens only after the title and layout spinner lookups succeed. A
                // root that is not a ScrollView throws ClassCastException here, and only if those
                // two views were present.
                ScrollView scrollView = (ScrollView) rootView;
                id = ViewIds.nightModeSwitch;
                MaterialCheckBox nightModeSwitch = (MaterialCheckBox) ViewFinder.findChildViewById(rootView, id);
                if (nightModeSwitch != null) {
                    id = ViewIds.verticalMarginValue;
                    TextView verticalMarginValue = (TextView) ViewFinder.findChildViewById(rootView, id);
                    if (verticalMarginValue != null) {
                        id = ViewIds.fontFamilySpinner;
                        Spinner fontFamilySpinner = (Spinner) ViewFinder.findChildViewById(rootView, id);
                        if (fontFamilySpinner != null) {
                            // Required like every other lookup here; no view in this panel is
                            // optional, so a layout lacking any of them cannot be bound.
                            id = ViewIds.mediaPlaceholder;
                            TextView mediaPlaceholder = (TextView) ViewFinder.findChildViewById(rootView, id);
                            if (mediaPlaceholder != null) {
                                id = ViewIds.progressSeekBar;
                                SeekBar progressSeekBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                if (progressSeekBar != null) {
                                    id = ViewIds.lineSpacingSeekBar;
                                    SeekBar lineSpacingSeekBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                    if (lineSpacingSeekBar != null) {
                                        id = ViewIds.pageIndicatorText;
                                        TextView pageIndicatorText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                        if (pageIndicatorText != null) {
                                            id = ViewIds.lineSpacingValue;
                                            TextView lineSpacingValue = (TextView) ViewFinder.findChildViewById(rootView, id);
                                            if (lineSpacingValue != null) {
                                                id = ViewIds.verticalMarginSeekBar;
                                                SeekBar verticalMarginSeekBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                                if (verticalMarginSeekBar != null) {
                                                    id = ViewIds.previousSegmentButton;
                                                    // The lookups after the root cast do not depend on
                                                    // each other's results; their order only decides
                                                    // which missing ID is reported when several are
                                                    // absent.
                                                    ImageView previousSegmentButton = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                    if (previousSegmentButton != null) {
                                                        id = ViewIds.playPauseButton;
                                                        ImageView playPauseButton = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                        if (playPauseButton != null) {
                                                            id = ViewIds.nextSegmentButton;
                                                            ImageView nextSegmentButton = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                            if (nextSegmentButton != null) {
                                                                // Groups are looked up like any view, and bind does
                                                                // not check which IDs a Group references, so a Group
                                                                // whose referenced views are absent still binds.
                                                                id = ViewIds.mediaControlsGroup;
                                                                Group mediaControlsGroup = (Group) ViewFinder.findChildViewById(rootView, id);
                                                                if (mediaControlsGroup != null) {
                                                                    id = ViewIds.previousPageButton;
                                                                    Button previousPageButton = (Button) ViewFinder.findChildViewById(rootView, id);
                                                                    if (previousPageButton != null) {
                                                                        // fontScaleValue is checked before its SeekBar,
                                                                        // while the horizontal margin pair is checked bar
                                                                        // first; order within a pair only affects which ID
                                                                        // is reported.
                                                                        id = ViewIds.fontScaleValue;
                                                                        TextView fontScaleValue = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                        if (fontScaleValue != null) {
                                                                            id = ViewIds.fontScaleSeekBar;
                                                                            SeekBar fontScaleSeekBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                                                            if (fontScaleSeekBar != null) {
                                                                                id = ViewIds.nextPageButton;
                                                                                Button nextPageButton = (Button) ViewFinder.findChildViewById(rootView, id);
                                                                                if (nextPageButton != null) {
                                                                                    id = ViewIds.advancedGroup;
                                                                                    Group advancedGroup = (Group) ViewFinder.findChildViewById(rootView, id);
                                                                                    if (advancedGroup != null) {
                                                                                        // The horizontal margin pair is checked last, so a
                                                                                        // layout missing only those two views still runs
                                                                                        // every other lookup before throwing.
                                                                                        id = ViewIds.horizontalMarginSeekBar;
                                                                                        SeekBar horizontalMarginSeekBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                                                                        if (horizontalMarginSeekBar != null) {
                                                                                            id = ViewIds.horizontalMarginValue;
                                                                                            TextView horizontalMarginValue = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                            if (horizontalMarginValue != null) {
                                                                                                // scrollView is passed twice: once as the private
                                                                                                // root and once as the public scrollView field.
                                                                                                return new SettingsPanelBinding(
                                                                                                    scrollView,
                                                                                                    titleText,
                                                                                                    layoutSpinner,
                                                                                                    scrollView,
                                                                                                    nightModeSwitch,
                                                                                                    verticalMarginValue,
                                                                                                    fontFamilySpinner,
                                                                                                    mediaPlaceholder,
                                                                                                    progressSeekBar,
                                                                                                    lineSpacingSeekBar,
                                                                                                    pageIndicatorText,
                                                                                                    lineSpacingValue,
                                                                                                    verticalMarginSeekBar,
                                                                                                    previousSegmentButton,
                                                                                                    playPauseButton,
                                                                                                    nextSegmentButton,
                                                                                                    mediaControlsGroup,
                                                                                                    previousPageButton,
                                                                                                    fontScaleValue,
                                                                                                    fontScaleSeekBar,
                                                                                                    nextPageButton,
                                                                                                    advancedGroup,
                                                                                                    horizontalMarginSeekBar,
                                                                                                    horizontalMarginValue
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
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last ID tried, the one whose lookup returned null; getResourceName turns it
        // into the package:type/name form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
