/*
 * Gathers layout and menu resource ids as const vals, so bindings and menu handlers use one set of
 * names; each value is the generated R id.
 */
package reader

import com.alravex.saas.R

/**
 * The view ids of the reader screen, under the names the bindings look them up by, and the menu
 * item ids ReaderActivity handles.
 */
object ViewIds {
    // activity_reader
    const val contentLayout = R.id.content_layout
    /**
     * Views of activity_reader, looked up from the activity's root.
     */
    const val fab = R.id.fab
    const val appBar = R.id.app_bar
    const val toolbar = R.id.toolbar
    /**
     * The three panel roots; lookups of the panel ids below start from these.
     */
    const val listPanel = R.id.list_panel
    const val settingsPanel = R.id.settings_panel
    const val searchPanel = R.id.search_panel
    const val divider = R.id.divider
    const val readingView = R.id.reading_view
    const val titleText = R.id.title_text
    const val pageText = R.id.page_text
    const val progressText = R.id.progress_text
    const val statusText = R.id.status_text

    // panel_list and panel_search (each panel has its own list and empty text)
    const val listView = R.id.list_view
    /**
     * listView and emptyText occur in both panels, and findChildViewById returns the first match
     * in child order, so the search must start from the panel's own view.
     */
    const val emptyText = R.id.empty_text
    const val listTitle = R.id.list_title
    const val searchInput = R.id.search_input

    // panel_settings
    const val settingsTitle = R.id.settings_title
    /**
     * Controls of panel_settings, found from the settings panel's view.
     */
    const val layoutSpinner = R.id.layout_spinner
    const val nightModeSwitch = R.id.night_mode_switch
    const val verticalMarginValue = R.id.vertical_margin_value
    const val fontFamilySpinner = R.id.font_family_spinner
    const val mediaPlaceholder = R.id.media_placeholder
    const val progressSeekBar = R.id.progress_seek_bar
    const val lineSpacingSeekBar = R.id.line_spacing_seek_bar
    const val pageIndicatorText = R.id.page_indicator_text
    const val lineSpacingValue = R.id.line_spacing_value
    const val verticalMarginSeekBar = R.id.vertical_margin_seek_bar
    /**
     * Media buttons, shown or hidden together with mediaControlsGroup.
     */
    const val previousSegmentButton = R.id.previous_segment_button
    const val playPauseButton = R.id.play_pause_button
    const val nextSegmentButton = R.id.next_segment_button
    const val mediaControlsGroup = R.id.media_controls_group
    const val previousPageButton = R.id.previous_page_button
    const val fontScaleValue = R.id.font_scale_value
    const val fontScaleSeekBar = R.id.font_scale_seek_bar
    const val nextPageButton = R.id.next_page_button
    const val advancedGroup = R.id.advanced_group
    const val horizontalMarginSeekBar = R.id.horizontal_margin_seek_bar
    const val horizontalMarginValue = R.id.horizontal_margin_value

    // simple_text
    const val label = R.id.label

    // the contents drawer (navdrawer.NavigationDrawer)
    const val navigationDrawer = R.id.navigation_drawer

    // reader_menu and epub_reader_menu
    const val menuOptions = R.id.menu_options
    /**
     * Compared with MenuItem.itemId when an options item is chosen.
     */
    const val menuSearch = R.id.menu_search
    const val menuNavigation = R.id.menu_navigation
    const val menuBookmarkList = R.id.menu_bookmark_list
    const val menuBookmark = R.id.menu_bookmark
}
