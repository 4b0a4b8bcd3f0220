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

import app.reader2.ViewIds;
import util.ViewFinder;

/** Binding for settings panel. */
public final class SettingsPanelBinding {
    /**
     * Root is a ScrollView; the scrollView field holds the same instance.
     */
    private final ScrollView rootView;
    public final TextView titleText;
    public final Spinner layoutSpinner;
    public final ScrollView scrollView;
    public final MaterialCheckBox nightModeSwitch;
    public final TextView verticalMarginValue;
    public final Spinner fontFamilySpinner;
    public final TextView mediaPlaceholder;
    public final SeekBar progressSeekBar;
    public final SeekBar lineSpacingSeekBar;
    public final TextView pageIndicatorText;
    public final TextView lineSpacingValue;
    public final SeekBar verticalMarginSeekBar;
    public final ImageView previousSegmentButton;
    public final ImageView playPauseButton;
    public final ImageView nextSegmentButton;
    public final Group mediaControlsGroup;
    public final Button previousPageButton;
    public final TextView fontScaleValue;
    public final SeekBar fontScaleSeekBar;
    public final Button nextPageButton;
    public final Group advancedGroup;
    public final SeekBar horizontalMarginSeekBar;
    public final TextView horizontalMarginValue;

    /**
     * All arguments come from bind, which passes them only after every lookup has returned
     * non-null. Both ScrollView arguments receive the same object.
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
     * Checks twenty-two required children in a fixed order and throws at the first missing one.
     * The error message names that view's resource name. No partial binding is ever returned, so
     * every public field is non-null when this returns. Adding a view means adding its lookup to
     * this chain and a matching constructor argument in the same position.
     */
    public static SettingsPanelBinding bind(View rootView) {
        // id holds the view being looked up, so a missing one is reported by its resource name
        int id = ViewIds.settingsTitle;
        TextView titleText = (TextView) ViewFinder.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ViewIds.layoutSpinner;
            Spinner themeSpinner = (Spinner) ViewFinder.findChildViewById(rootView, id);
            if (themeSpinner != null) {
                // The root cast happens only after the title and theme spinner lookups succeed. A
                // root that is not a ScrollView throws ClassCastException here, and only if those
                // two views were present.
                ScrollView scrollView = (ScrollView) rootView;
                id = ViewIds.nightModeSwitch;
                MaterialCheckBox checkBox = (MaterialCheckBox) ViewFinder.findChildViewById(rootView, id);
                if (checkBox != null) {
                    id = ViewIds.verticalMarginValue;
                    TextView valueText = (TextView) ViewFinder.findChildViewById(rootView, id);
                    if (valueText != null) {
                        id = ViewIds.fontSpinner;
                        Spinner fontSpinner = (Spinner) ViewFinder.findChildViewById(rootView, id);
                        if (fontSpinner != null) {
                            id = ViewIds.mediaPlaceholder;
                            TextView hintText = (TextView) ViewFinder.findChildViewById(rootView, id);
                            if (hintText != null) {
                                id = ViewIds.progressSeekBar;
                                SeekBar brightnessBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                if (brightnessBar != null) {
                                    id = ViewIds.spacingBar;
                                    SeekBar spacingBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                    if (spacingBar != null) {
                                        id = ViewIds.pageIndicatorText;
                                        TextView brightnessLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
                                        if (brightnessLabel != null) {
                                            id = ViewIds.spacingLabel;
                                            TextView spacingLabel = (TextView) ViewFinder.findChildViewById(rootView, id);
                                            if (spacingLabel != null) {
                                                id = ViewIds.verticalMarginSeekBar;
                                                SeekBar marginBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                                if (marginBar != null) {
                                                    id = ViewIds.previousSegmentButton;
                                                    ImageView leftIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                    if (leftIcon != null) {
                                                        id = ViewIds.playPauseButton;
                                                        ImageView centerIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                        if (centerIcon != null) {
                                                            id = ViewIds.nextSegmentButton;
                                                            ImageView rightIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                            if (rightIcon != null) {
                                                                // Group is a ConstraintLayout helper that controls
                                                                // visibility of the views it references. It is
                                                                // looked up like any other child, and a missing one
                                                                // fails the bind.
                                                                id = ViewIds.mediaControlsGroup;
                                                                Group optionsGroup = (Group) ViewFinder.findChildViewById(rootView, id);
                                                                if (optionsGroup != null) {
                                                                    id = ViewIds.previousPageButton;
                                                                    Button applyButton = (Button) ViewFinder.findChildViewById(rootView, id);
                                                                    if (applyButton != null) {
                                                                        id = ViewIds.fontScaleValue;
                                                                        TextView sizeText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                        if (sizeText != null) {
                                                                            id = ViewIds.fontScaleSeekBar;
                                                                            SeekBar sizeBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                                                            if (sizeBar != null) {
                                                                                id = ViewIds.nextPageButton;
                                                                                Button resetButton = (Button) ViewFinder.findChildViewById(rootView, id);
                                                                                if (resetButton != null) {
                                                                                    id = ViewIds.advancedGroup;
                                                                                    Group advancedGroup = (Group) ViewFinder.findChildViewById(rootView, id);
                                                                                    if (advancedGroup != null) {
                                                                                        id = ViewIds.horizontalMarginSeekBar;
                                                                                        SeekBar widthBar = (SeekBar) ViewFinder.findChildViewById(rootView, id);
                                                                                        if (widthBar != null) {
                                                                                            id = ViewIds.horizontalMarginValue;
                                                                                            TextView widthText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                            if (widthText != null) {
                                                                                                // scrollView is passed twice, once as the root and
                                                                                                // once as the public scrollView field.
                                                                                                return new SettingsPanelBinding(
                                                                                                    scrollView,
                                                                                                    titleText,
                                                                                                    themeSpinner,
                                                                                                    scrollView,
                                                                                                    checkBox,
                                                                                                    valueText,
                                                                                                    fontSpinner,
                                                                                                    hintText,
                                                                                                    brightnessBar,
                                                                                                    spacingBar,
                                                                                                    brightnessLabel,
                                                                                                    spacingLabel,
                                                                                                    marginBar,
                                                                                                    leftIcon,
                                                                                                    centerIcon,
                                                                                                    rightIcon,
                                                                                                    optionsGroup,
                                                                                                    applyButton,
                                                                                                    sizeText,
                                                                                                    sizeBar,
                                                                                                    resetButton,
                                                                                                    advancedGroup,
                                                                                                    widthBar,
                                                                                                    widthText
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
        // Reached only when a lookup returned null; id still holds that lookup's ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
