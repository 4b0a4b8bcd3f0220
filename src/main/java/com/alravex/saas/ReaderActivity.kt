/*
 * Shows a book file in a reading view and keeps its page state, bookmarks, watermark and
 * reading-time reports in step with what the reader sees. Intent extras come in first, because
 * fileType decides the branches that follow: an EPub type restores its last position and builds a
 * navigation drawer, while the plain reader type does neither. The view model publishes page,
 * navigation and error state through LiveData, and the activity fans each page state out to the
 * settings panel, bookmark icon and watermark. Bookmarks and EPUB last positions live in
 * BookmarkDatabase. Each interval is timed in UTC seconds, recorded and sent to two HTTP endpoints
 * on create and on every pause.
 */
package com.alravex.saas

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.PublicationStyleOptionsDefaultFontFamily
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.search.SearchResultItemIterator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import ui.binding.ReaderActivityBinding
import ui.binding.SimpleTextBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navdrawer.NavigationDrawer
import navdrawer.NavigationDrawerBuilder
import navitems.DrawerDivider
import navitems.DrawerItem
import navitems.DrawerItemBase
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.koin.androidx.viewmodel.ext.android.viewModel
import reader.AnalyticsEvent
import reader.Bookmark
import reader.MenuRes
import reader.ParcelFileDataSource
import reader.ReadActivities
import reader.ReaderIcons
import reader.ReaderStrings
import reader.ReaderViewModel
import reader.ReaderViewState
import reader.SpinnerValues
import reader.ThemeColors
import reader.ViewIds
import reader.collapseSheet
import reader.documentTypeOf
import reader.toggleSheet
import ui.ReaderListAdapter
import ui.SimpleSeekBarListener
import ui.ViewHelper
import ui.buildDrawerEntries
import unnamed.BookmarkDatabase
import java.io.File
import java.io.IOException
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.floor

class ReaderActivity : AppCompatActivity() {
    private lateinit var binding: ReaderActivityBinding
    private val viewModel: ReaderViewModel by viewModel()
    private lateinit var dbHelper: BookmarkDatabase
    private lateinit var secondaryBinding: SimpleTextBinding

    /**
     * Set only when the intent carries uri_key. When it stays null, attachReader opens nothing,
     * and both senders throw inside their try blocks, which shows the offline dialog.
     */
    private var contentUri: Uri? = null
    private var sourceUrl: String? = null
    private var watermarkText: String? = null
    private var bookTitle: String? = null
    private var bookmarked = false
    private var searchIterator: SearchResultItemIterator? = null
    private var startTime: LocalDateTime? = null
    private var endTime: LocalDateTime? = null
    private var lastTime: LocalDateTime? = null
    /**
     * Seconds between lastTime and the most recent updateTimestamps call. Sent as the duration of
     * the AnalyticsEvent.
     */
    private var elapsedSeconds: Double = 0.0
    /**
     * Whole seconds since startInstant, stored as a Double. The EPUB report floors it and the PDF
     * report takes its ceiling.
     */
    private var sessionDuration: Double = 0.0
    /**
     * These empty defaults survive only when the intent lacks uri_key. Otherwise readIntentExtras
     * replaces each one with getStringExtra, which returns null for a missing extra. itemId,
     * userId, clientId and borrowId must hold integer text, because they are parsed with toInt.
     */
    private var token: String? = ""
    private var itemId: String? = ""
    private var userId: String? = ""
    private var clientId: String? = ""
    private var clientVersion: String? = ""
    private var deviceId: String? = ""
    private var deviceModel: String? = ""
    private var osVersion: String? = ""
    private var sessionName: String? = ""
    private var fileType: String? = ""
    private var organizationId: String? = ""
    private var offlineWarning: String? = ""
    private var borrowId: String? = ""
    private var baseUrl: String? = ""
    private var pageKey: String? = ""
    private val zone = ZoneId.of("UTC")
    /**
     * Captured once when the activity is constructed. The formatter has no offset, so "+0000" is
     * appended wherever these strings are reported, which matches the UTC zone used here.
     */
    private val createdAt = ZonedDateTime.now(zone)
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    /**
     * Second-precision start text. initStartDateTime parses it back to get the first lastTime.
     */
    private var startDateTime: String = createdAt.format(formatter)
    private val startTimestamp: String = createdAt.format(formatter)
    private var endDateTime: String = ""
    /**
     * progressValue followed by "%". The EPub branch uses it both in pageKey and in bookmark
     * titles.
     */
    private var progressPercent: String = ""
    private var progressValue: String = "0"
    /**
     * One-based page number taken from the latest view state. It starts at 1, so the first pageKey
     * of a non-EPub file ends in "Halaman 1".
     */
    private var currentPage = 1
    // Both reports fail on OkHttp threads at once; one atomic check-and-clear shows the dialog once.
    private val showErrorOnFailure = AtomicBoolean(true)
    /**
     * Starts true, so the first onResume after onCreate does nothing. It is cleared only by
     * onPause, which lets the next onResume close the paused gap exactly once.
     */
    private var resumed = true
    /**
     * Reference point for sessionDuration. It is taken separately from createdAt but at
     * construction as well.
     */
    private val startInstant = ZonedDateTime.now(zone)
    private var readActivities: ReadActivities? = null
    private var epubActivity: ReadActivityEPUB? = null
    private var pdfActivity: ReadActivityPDF? = null
    /**
     * The first position change after opening only arms locatorChanged. Each later change closes
     * the current interval and records an activity. After every call, whether or not data is
     * present, a focus event is posted 500 ms later when spoken or audible accessibility feedback
     * is on.
     */
    private val readingPositionListener = object : OnReadingPositionChangedListener {
        override fun onReadingPositionChanged(data: SimpleLocatorData?) {
            if (data != null) {
                if (locatorChanged) {
                    updateTimestamps()
                    updateSessionDuration()
                }
                locatorChanged = true
                getReaderController().onLocatorChanged(data)
            }
            if (isAccessibilityEnabled()) {
                binding.readingView.postDelayed({ binding.readingView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }, 500)
            }
        }
    }
    private var watermarkTopStart: TextView? = null
    private var watermarkTopEnd: TextView? = null
    private var watermarkBottomStart: TextView? = null
    private var watermarkBottomEnd: TextView? = null
    /**
     * Which corner is showing the watermark, from 1 to 4. It stays null until the first page
     * arrives.
     */
    private var watermarkCorner: Int? = null
    /**
     * The page that last advanced watermarkCorner. A repeated state for the same page keeps the
     * corner where it is.
     */
    private var watermarkPage: Int? = null
    private lateinit var viewHelper: ViewHelper
    /**
     * Restored EPub position, passed to openDataSource. It is null when nothing is stored, and it
     * keeps its previous value when loading throws.
     */
    private var lastPageLocator: SimpleLocatorData? = null
    /**
     * searchTexts and searchLocators are parallel lists, so entry i of one belongs with entry i of
     * the other. They must be cleared and filled together.
     */
    private var searchTexts: MutableList<String> = mutableListOf()
    private var searchLocators: MutableList<SimpleLocatorData?> = mutableListOf()
    private var bookmarks: MutableList<Bookmark> = mutableListOf()
    private lateinit var optionSheet: BottomSheetBehavior<*>
    private lateinit var searchSheet: BottomSheetBehavior<*>
    private lateinit var bookmarksSheet: BottomSheetBehavior<*>
    private val accessibilityDelegate = ReaderAccessibilityDelegate()
    private lateinit var optionsMenu: Menu
    private var navigationDrawer: NavigationDrawer? = null
    /**
     * False until the first reading position arrives after the publication opens.
     */
    private var locatorChanged = false

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHelper = ViewHelper()
        dbHelper = BookmarkDatabase(this)
        binding = ReaderActivityBinding.inflate(layoutInflater)
        secondaryBinding = SimpleTextBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before any fileType check, because the EPub and menu branches below read the
        // values it sets.
        readIntentExtras()
        binding.toolbar.setBackgroundColor(resources.getColor(ThemeColors.primary))
        secureWindow()

        // The four corner watermark views are the status, progress, page and title text views.
        // moveWatermark shows one of them at a time.
        watermarkTopStart = binding.statusText
        watermarkTopEnd = binding.progressText
        watermarkBottomStart = binding.pageText
        watermarkBottomEnd = binding.titleText

        optionSheet = BottomSheetBehavior.from(binding.settingsPanel.scrollView)
        searchSheet = BottomSheetBehavior.from(binding.searchPanel.contentLayout)
        bookmarksSheet = BottomSheetBehavior.from(binding.panelList.bookmarkSheet)
        bookmarksSheet.collapseSheet()

    setSupportActionBar(binding.toolbar)
    // Runs before attachReader so lastPageLocator is ready when openDataSource is called.
    if (fileType == "getTelnetroReaderEPub") loadEpubLastPage()
    // Makes the first interval end where it starts.
    endDateTime = startDateTime
    // Back first collapses whichever sheet is expanded and, for EPub, closes the drawer. The
    // activity finishes only when nothing is open. For EPub, navigationDrawer is dereferenced with
    // !!, which depends on setupViews having built the drawer for that type.
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val isOpenSheet = optionSheet.state == BottomSheetBehavior.STATE_EXPANDED
            val isSearch = searchSheet.state == BottomSheetBehavior.STATE_EXPANDED
            val isBook = bookmarksSheet.state == BottomSheetBehavior.STATE_EXPANDED
            if (fileType == "getTelnetroReaderEPub") {
                val drawerOpen = navigationDrawer!!.isOpen()
                if (!isOpenSheet && !isSearch && !isBook && !drawerOpen) {
                    initNavigationDrawer()
                    finish()
                } else {
                    setupActionBar()
                    collapseSheets()
                }
            } else if (!isOpenSheet && !isSearch && !isBook) {
                finish()
            } else {
                collapseSheets()
            }
        }
    })

        // setupViews builds the drawer before the navigation observer can fill it.
        // observeViewModel hands the engine to the view model before attachReader binds the views
        // and opens the file.
        setupViews()
        observeViewModel()
        attachReader()
        viewModel.setFocusGuard { isAccessibilityEnabled() }

        watermarkTopStart!!.text = watermarkText
        watermarkTopEnd!!.text = watermarkText
        watermarkBottomStart!!.text = watermarkText
        watermarkBottomEnd!!.text = watermarkText

        // lastTime now equals startTime, so the first recorded activity covers only the seconds
        // spent in onCreate.
        initStartDateTime()
        updateTimestamps()
        updateSessionDuration()

        // For itemId "42", the plain reader key is "42 Halaman 1". For EPub, progressPercent is
        // still empty at this point.
        if (fileType == "getTelnetroReaderEPub") pageKey = "$itemId Halaman $progressPercent" else pageKey = "$itemId Halaman $currentPage"
        // Both reports go out immediately. They carry the activity that updateTimestamps recorded
        // just above.
        sendAnalytics()
        sendReadActivity()
        setupSearchField()
        loadBookmarks()
        refreshBookmarkList()
    }

    /**
     * Only the exact plain reader type gets readerMenu. Any other fileType, null included, gets
     * the EPub menu. optionsMenu must be set before updateBookmarkIcon runs, and the page and seek
     * bar paths check isInitialized for that reason.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (fileType == "getTelnetroReader") {
            menuInflater.inflate(MenuRes.readerMenu, menu)
            optionsMenu = menu!!
        } else {
            menuInflater.inflate(MenuRes.epubReaderMenu, menu)
            optionsMenu = menu!!
        }
        updateBookmarkIcon(dbHelper.doesPageExist(pageKey.toString()))
        return true
    }

    override fun onDestroy() {
        // Releases the publication, deletes the generated folder and then closes the bookmark
        // database, in that order.
        viewModel.closePublication()
        clearGeneratedFolder()
        dbHelper.close()
        super.onDestroy()
    }

    /**
     * Each sheet item toggles its own sheet and collapses the others, so at most one of those
     * three sheets is expanded from here. The bookmark item writes to the database, reloads the
     * list from it and then redraws the icon and the list.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ViewIds.menuOptions -> {
                optionSheet.toggleSheet()
                searchSheet.collapseSheet()
                bookmarksSheet.collapseSheet()
            }
            ViewIds.menuSearch -> {
                searchSheet.toggleSheet()
                optionSheet.collapseSheet()
                bookmarksSheet.collapseSheet()
            }
            ViewIds.menuNavigation -> {
                navigationDrawer!!.open()
                searchSheet.collapseSheet()
                optionSheet.collapseSheet()
                bookmarksSheet.collapseSheet()
            }
            ViewIds.menuBookmarkList -> {
                refreshBookmarkList()
                bookmarksSheet.toggleSheet()
                searchSheet.collapseSheet()
                optionSheet.collapseSheet()
            }
            ViewIds.menuBookmark -> {
                toggleBookmark()
                loadBookmarks()
                updateBookmarkIcon(dbHelper.doesPageExist(pageKey.toString()))
                refreshBookmarkList()
            }
        }
        return false
    }

    /**
     * Every pause clears the view-model state, closes the current interval and sends both reports
     * with the latest recorded activity.
     */
    override fun onPause() {
        super.onPause()
        viewModel.clearState()
        if (resumed) {
            resumed = false
            updateTimestamps()
            updateSessionDuration()
        }
        updateTimestamps()
        updateSessionDuration()
        sendAnalytics()
        sendReadActivity()
    }

    override fun onResume() {
        super.onResume()
        // After a pause, this recomputation charges the paused span to elapsedSeconds and restarts
        // lastTime from now.
        if (!resumed) {
            resumed = true
            updateTimestamps()
            updateSessionDuration()
        }
    }

    private fun getReaderController(): ReaderViewModel = viewModel

    /**
     * Applies one view state to the page indicator, media controls, highlight button and drawer
     * selection.
     */
    private fun applyPageData(state: ReaderViewState) {
        updatePageUi(state)
        applyPageVisibility(state)
        binding.fab.visibility = if (state.hasSyncMedia) View.VISIBLE else View.GONE
        selectNavigationItems(state.activeNavigationIds)
    }

    private fun setupViews() {
        // The plain reader type builds no drawer, so navigationDrawer stays null. Calls that use
        // !! on it are reached only from EPub paths or the navigation menu item.
        if (fileType == "getTelnetroReader") {
            setupActionBar()
        } else {
            initNavigationDrawer()
            setupActionBar()
        }
        setupPageSeekBar()
        setupControls()
        binding.fab.setOnClickListener { getReaderController().toggleHighlight() }
        setupAccessibility()
    }

    private fun observeViewModel() {
        getReaderController().setReadingSystemEngine(binding.readingView.getReadingSystemEngine())
        observePageData()
        observeNavigation()
        observeWarning()
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar!!
        actionBar.setTitle(bookTitle)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    // Blocks screenshots and screen recording of the book content
    private fun secureWindow() = window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

    private fun initNavigationDrawer() {
        navigationDrawer = NavigationDrawerBuilder().withActivity(this).withEnabled(true).build()
    }

    private fun setupControls() {
        setupLineSpacing()
        setupFontScale()
        setupVerticalMargins()
        setupHorizontalMargins()
        setupNightModeSwitch()
        setupFontFamilySpinner()
        setupLayoutSpinner()
    }

    private fun setupAccessibility() {
        binding.readingView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        binding.readingView.getWebView()?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        binding.readingView.setAccessibilityDelegate(accessibilityDelegate)
        // The inner WebView gets a default delegate, so the scroll actions added by
        // ReaderAccessibilityDelegate appear on the reading view itself.
        binding.readingView.getWebView()?.setAccessibilityDelegate(object : View.AccessibilityDelegate() {})
    }

    // Cycles the watermark through the four corner views each time the page changes
    private fun moveWatermark(page: Int) {
        val last = watermarkPage
        if (null == last || last != page) {
            watermarkPage = page
            val curr = watermarkCorner
            watermarkCorner = if (null == curr) 1 else if (curr == 4) 1 else curr + 1
        }
        when (watermarkCorner) {
            1 -> {
                hideWatermarks()
                watermarkTopStart!!.setVisibility(View.VISIBLE)
            }
            2 -> {
                hideWatermarks()
                watermarkTopEnd!!.setVisibility(View.VISIBLE)
            }
            3 -> {
                hideWatermarks()
                watermarkBottomStart!!.setVisibility(View.VISIBLE)
            }
            4 -> {
                hideWatermarks()
                watermarkBottomEnd!!.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun setupFontScale() {
        val label = binding.settingsPanel.fontScaleValue
        // Progress is in tenths. A seek bar at 15 shows and applies a scale of 1.5. The label is
        // set from the current progress before the listener is attached.
        label.text = getString(ReaderStrings.fontScaleFormat, binding.settingsPanel.fontScaleSeekBar.progress / 10.0)
        binding.settingsPanel.fontScaleSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                val scale = progress / 10.0
                getReaderController().setFontScale(scale)
                binding.settingsPanel.fontScaleValue.text = getString(ReaderStrings.fontScaleFormat, scale)
            }
        })
    }

    private fun setupPageSeekBar() {
        binding.settingsPanel.progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This also fires when updatePageUi sets progress from code. That refreshes the
            // bookmark icon for the current pageKey and saves the EPub last page, but only once
            // the menu exists.
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (::optionsMenu.isInitialized) {
                    updateBookmarkIcon(dbHelper.doesPageExist(pageKey.toString()))
                    if (fileType == "getTelnetroReaderEPub") {
                        saveEpubLastPage()
                    }
                }
            }
            override fun onStartTrackingTouch(bar: SeekBar?) {}
            override fun onStopTrackingTouch(bar: SeekBar?) {
                if (bar != null) {
                    // The seek bar holds one-based page numbers, because updatePageUi sets
                    // progress to currentPageNumber. Subtracting 1 turns that into the zero-based
                    // index that goToPageIndex receives.
                    getReaderController().goToPageIndex(bar.progress - 1)
                }
            }
        })
        binding.settingsPanel.nextPageButton.setOnClickListener { getReaderController().nextPage() }
        binding.settingsPanel.previousPageButton.setOnClickListener { getReaderController().previousPage() }
        binding.settingsPanel.playPauseButton.setOnClickListener { getReaderController().togglePlayback() }
        binding.settingsPanel.nextSegmentButton.setOnClickListener { getReaderController().nextSegment() }
        binding.settingsPanel.previousSegmentButton.setOnClickListener { getReaderController().previousSegment() }
    }

    private fun setupVerticalMargins() {
        val valueLabel = binding.settingsPanel.verticalMarginValue
        valueLabel.text = getString(ReaderStrings.verticalMarginFormat, binding.settingsPanel.verticalMarginSeekBar.progress)
        binding.settingsPanel.verticalMarginSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Margins are passed as the raw progress value, with no scaling, unlike font scale
                // and line spacing.
                getReaderController().setVerticalMargins(progress.toDouble())
                val label = binding.settingsPanel.verticalMarginValue
                label.text = getString(ReaderStrings.verticalMarginFormat, binding.settingsPanel.verticalMarginSeekBar.progress)
            }
        })
    }

    private fun setupHorizontalMargins() {
        binding.settingsPanel.horizontalMarginSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                getReaderController().setHorizontalMargins(progress.toDouble())
                val label = binding.settingsPanel.horizontalMarginValue
                label.text = getString(ReaderStrings.horizontalMarginFormat, binding.settingsPanel.horizontalMarginSeekBar.progress)
            }
        })
        // The initial label is set after the listener here, from the progress the bar already has.
        binding.settingsPanel.horizontalMarginValue.text = getString(ReaderStrings.horizontalMarginFormat, binding.settingsPanel.horizontalMarginSeekBar.progress)
    }

    private fun setupLineSpacing() {
        val label = binding.settingsPanel.lineSpacingValue
        label.text = getString(ReaderStrings.lineSpacingFormat, binding.settingsPanel.lineSpacingSeekBar.progress / 10.0)
        binding.settingsPanel.lineSpacingSeekBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Tenths again: progress 12 gives a line spacing of 1.2.
                val spacing = progress / 10.0
                getReaderController().setLineSpacing(spacing)
                binding.settingsPanel.lineSpacingValue.text = getString(ReaderStrings.lineSpacingFormat, spacing)
            }
        })
    }

    private fun setupNightModeSwitch() {
        binding.settingsPanel.nightModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            getReaderController().setNightMode(isChecked)
            // applyTitleTheme recolours the toolbar title and returns the background colour for
            // the reading view.
            binding.readingView.setBackgroundColor(applyTitleTheme(isChecked))
        }
    }

    private fun applyTitleTheme(isDarkMode: Boolean): Int {
        binding.toolbar.setTitleTextColor(
            resources.getColor(if (isDarkMode) ThemeColors.nightTitle else ThemeColors.primary)
        )
        return getColor(if (isDarkMode) ThemeColors.nightBackground else android.R.color.white)
    }

    private fun setupFontFamilySpinner() {
        val spinner = binding.settingsPanel.fontFamilySpinner
        val adapter = ArrayAdapter.createFromResource(
            this,
            SpinnerValues.fontFamilies,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter)
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0, and any position above 5, pass null as the font family.
                val selected = when (position) {
                    1 -> PublicationStyleOptionsDefaultFontFamily.SERIF
                    2 -> PublicationStyleOptionsDefaultFontFamily.SANS_SERIF
                    3 -> PublicationStyleOptionsDefaultFontFamily.MONOSPACE
                    4 -> PublicationStyleOptionsDefaultFontFamily.CURSIVE
                    5 -> PublicationStyleOptionsDefaultFontFamily.FANTASY
                    else -> null
                }
                getReaderController().setFontFamily(selected)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        })
    }

    private fun setupLayoutSpinner() {
        val spinner = binding.settingsPanel.layoutSpinner
        val adapter = ArrayAdapter.createFromResource(
            this,
            SpinnerValues.pageLayouts,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(adapter)
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner position is used directly as the renderer index, so the pageLayouts
                // array must list renderers in the engine's order.
                getReaderController().setActiveRendererIndex(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        })
    }

    private fun setupSearchField() {
        val searchField = binding.searchPanel.searchInput
        searchField.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            var handled = false
            // Both Next and Done hide the keyboard and search the current text. Any other action
            // is left unhandled.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                val query = searchField.getText().toString()
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0)
                searchBook(query)
                handled = true
            }
            handled
        })
        searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the field removes search highlights and shows an empty result list.
                if (null == s || s.length == 0) {
                    getReaderController().clearAnnotationLayers()
                    searchTexts.clear()
                    searchLocators.clear()
                    bindSearchAdapter()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    private fun observePageData() {
        // A null state would throw at the !!.
        getReaderController().getViewState().observe(this) { state ->
            applyPageData(state!!)
        }
    }

    private fun applyPageVisibility(state: ReaderViewState) {
        // The media controls and their placeholder are mutually exclusive. Exactly one of them is
        // visible for each state.
        binding.settingsPanel.mediaControlsGroup.setVisibility(
            if (state.annotationButtonEnabled) View.VISIBLE else View.GONE
        )
        binding.settingsPanel.mediaPlaceholder.setVisibility(
            if (!state.annotationButtonEnabled) View.VISIBLE else View.GONE
        )
        val iconRes = if (state.isPlayingMedia) ReaderIcons.pause else ReaderIcons.play
        binding.settingsPanel.playPauseButton.setImageResource(iconRes)
    }

    private fun recordReadActivity() {
        // Fixed fields are 0, "online" and "Portrait". The pages list holds only currentPage. The
        // three timestamps are UTC text with "+0000" added.
        val analytics = AnalyticsEvent(
            elapsedSeconds,
            itemId!!.toInt(),
            0,
            "online",
            mutableListOf(currentPage),
            "Portrait",
            clientId!!.toInt(),
            clientVersion!!,
            "$startTimestamp+0000",
            deviceId!!,
            deviceModel!!,
            osVersion!!,
            sessionName!!,
            userId!!.toInt(),
            "$startDateTime+0000",
            "$endDateTime+0000"
        )
        if (fileType == "getTelnetroReaderEPub") {
            // Example: sessionDuration 150.8 is floored to 150, and progressValue "37" becomes 37
            // for both progress arguments.
            epubActivity = ReadActivityEPUB(
                floor(sessionDuration).toInt(),
                ceil(progressValue.toDouble()).toInt(),
                ceil(progressValue.toDouble()).toInt(),
                borrowId!!.toInt()
            )
        } else {
            // The PDF duration takes the ceiling instead, so 150.2 becomes 151.
            pdfActivity = ReadActivityPDF(
                ceil(sessionDuration).toInt(),
                currentPage,
                borrowId!!.toInt()
            )
        }
        // readActivities accumulates analytics events and forms the sendAnalytics body.
        // epubActivity and pdfActivity keep only the latest report.
        if (null == readActivities) {
            readActivities = ReadActivities(mutableListOf(analytics))
        } else {
            val items = readActivities!!.items
            // Appended only when some recorded event has a different duration
            if (items.any { it.duration != analytics.duration }) {
                items.add(analytics)
                readActivities = ReadActivities(items)
            }
        }
    }

    private fun refreshBookmarkList() {
        val titles = ArrayList<String>()
        val locators = ArrayList<SimpleLocatorData?>()
        for (bookmark in bookmarks) {
            // Inserting at index 0 reverses the order. Bookmarks A, B, C appear as C, B, A, and
            // titles and locators stay aligned by index.
            titles.add(0, bookmark.title)
            locators.add(0, bookmark.locator)
        }
        val adapter = ReaderListAdapter(applicationContext, titles, locators, getReaderController())
        binding.panelList.bookmarkList.adapter = adapter
    }

    private fun bindSearchAdapter() {
        val adapter = ReaderListAdapter(applicationContext, searchTexts, searchLocators, getReaderController())
        binding.searchPanel.searchResultList.adapter = adapter
    }

    private fun loadBookmarks() {
        val cursor = dbHelper.getBookmarks(itemId!!.toInt())
        bookmarks.clear()
        if (null != cursor && cursor.moveToFirst()) {
            do {
                // Column names must match the bookmark table. getColumnIndexOrThrow throws when
                // one is missing.
                val idIndex = cursor.getColumnIndexOrThrow("_id")
                val bookIdIndex = cursor.getColumnIndexOrThrow("bookId")
                val titleIndex = cursor.getColumnIndexOrThrow("title")
                val pageIndex = cursor.getColumnIndexOrThrow("page")
                val locatorIndex = cursor.getColumnIndexOrThrow("locator")
                val id = cursor.getInt(idIndex)
                val bookId = cursor.getInt(bookIdIndex)
                val title = cursor.getString(titleIndex)
                val page = cursor.getString(pageIndex)
                val locatorJson = cursor.getString(locatorIndex)
                // The locator column holds the Gson JSON that toggleBookmark wrote. A null title
                // fails at the !! below.
                val locator: SimpleLocatorData = Gson().fromJson(locatorJson, SimpleLocatorData::class.java)
                // The fourth argument is the activity's currentPage, not the stored page value.
                bookmarks.add(Bookmark(bookId, title!!, page, currentPage, locator))
                Log.d("DB Value: ", "\"ID: $id, Book ID: $bookId, Title: $title, Page: $page, Locator: $locatorJson \"")
            } while (cursor.moveToNext())
        }
        cursor.close()
    }

    private fun attachReader() {
        val controller = getReaderController()
        controller.bindViews(binding)
        // The listener is registered on the engine's reader view before the file opens, so it sees
        // the first position.
        binding.readingView.getReadingSystemEngine().readerView.addOnReadingPositionChangedListener(
            readingPositionListener
        )
        if (hasUri()) {
            openPublication()
        }
    }

    private fun toggleBookmark() {
        // Presence is decided by pageKey alone. The locator is the current reading position
        // serialized with Gson.
        val hasBookmark = dbHelper.doesPageExist(pageKey!!)
        val locator = Gson().toJson(getReaderController().getReaderView().readingPosition)
        if (hasBookmark) {
            if (fileType == "getTelnetroReaderEPub") {
                dbHelper.deleteBookmark(pageKey.toString())
                val parsed: SimpleLocatorData = Gson().fromJson(locator, SimpleLocatorData::class.java)
                // Removal from the in-memory list relies on equality with a freshly built
                // Bookmark. The menu handler reloads the list from the database right after this
                // call.
                bookmarks.remove(Bookmark(itemId!!.toInt(), "Halaman $progressPercent", pageKey.toString(), currentPage, parsed))
            } else {
                dbHelper.deleteBookmark(pageKey.toString())
                val parsed: SimpleLocatorData = Gson().fromJson(locator, SimpleLocatorData::class.java)
                bookmarks.remove(Bookmark(itemId!!.toInt(), "Halaman $currentPage", pageKey.toString(), currentPage, parsed))
            }
        } else {
            if (fileType == "getTelnetroReaderEPub") {
                // EPub bookmarks are titled by percent and other files by page number. The same
                // text forms the tail of pageKey.
                dbHelper.addBookmark(itemId!!.toInt(), "Halaman $progressPercent", pageKey.toString(), locator!!)
            } else {
                dbHelper.addBookmark(itemId!!.toInt(), "Halaman $currentPage", pageKey.toString(), locator!!)
            }
        }
    }

    private fun saveEpubLastPage() {
        try {
            // Works as an upsert keyed by itemId: it inserts the first time and updates
            // afterwards. Any failure, including a non-numeric itemId, is logged and ignored.
            val exists = dbHelper.hasEpubLast(itemId!!)
            val locator = Gson().toJson(getReaderController().getReaderView().readingPosition)
            if (!exists) {
                dbHelper.insertLastLocation(itemId!!.toInt(), bookTitle!!, locator!!)
            } else {
                dbHelper.updateLastLocation(itemId!!.toInt(), bookTitle!!, locator!!)
            }
        } catch (e: Exception) {
            Log.e("Exception insertEpubLastPage: ", e.message.toString())
        }
    }

    private fun loadEpubLastPage() {
        Log.e("Start", "getEpubLastPage")
        try {
            val jsonPage = dbHelper.getLocator(itemId!!)
            if (null != jsonPage) {
                // Stored JSON is read as EpubLastPage, and only its sourceUrl and selectors are
                // carried into the new locator.
                val payload = Gson().fromJson(jsonPage, EpubLastPage::class.java)
                val selectors = payload.selectors
                val source = payload.sourceUrl
                lastPageLocator = SimpleLocatorData(source, selectors)
            } else {
                Log.d("getEpubLastPage epubLastPage: ", "null")
                lastPageLocator = null
            }
        } catch (e: Exception) {
            Log.e("Exception getEpubLastPage", e.toString())
        }
    }

    private fun readIntentExtras() {
        // Every extra except source_url_key is read only when uri_key is present. Note the
        // "clientID" and "deviceID" key spelling.
        if (intent.hasExtra("uri_key")) {
            contentUri = intent.getParcelableExtra("uri_key")
            watermarkText = intent.getStringExtra("watermark")
            bookTitle = intent.getStringExtra("bookTitle")
            token = intent.getStringExtra("token")
            itemId = intent.getStringExtra("itemId")
            userId = intent.getStringExtra("userId")
            clientId = intent.getStringExtra("clientID")
            clientVersion = intent.getStringExtra("clientVersion")
            deviceId = intent.getStringExtra("deviceID")
            deviceModel = intent.getStringExtra("deviceModel")
            osVersion = intent.getStringExtra("osVersion")
            sessionName = intent.getStringExtra("sessionName")
            fileType = intent.getStringExtra("fileType")
            organizationId = intent.getStringExtra("organizationId")
            offlineWarning = intent.getStringExtra("offlineWarning")
            borrowId = intent.getStringExtra("borrowId")
            baseUrl = intent.getStringExtra("baseUrl")
        }
        if (intent.hasExtra("source_url_key")) {
            sourceUrl = intent.getStringExtra("source_url_key")
        }
    }

    private fun initStartDateTime() {
        // Parsing the formatted text back yields a UTC wall-clock time truncated to whole seconds.
        startTime = LocalDateTime.parse(startDateTime, formatter)
        lastTime = startTime
    }

    private fun sendAnalytics() {
        val client = OkHttpClient()
        try {
            val path = contentUri!!.path
            if (null != path) {
                val contentFile = File(path)
                contentFile.delete()
            }
            val type = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = Gson().toJson(readActivities).toRequestBody(type)
            val request = Request.Builder()
                .url("https://books.example/api/analytics")
                .post(body)
            // The token is sent as the Authorization value exactly as received. A null token
            // throws here and shows the offline dialog.
            request.addHeader("Authorization", token!!)
            client.newCall(request.build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (showErrorOnFailure.compareAndSet(true, false)) {
                            showErrorDialog(this@ReaderActivity, offlineWarning)
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        try {
                            val responseBody = response.body
                            // The body is read once for logging, and the response is closed in
                            // every case.
                            Log.d("Response Read: ", responseBody?.string().toString())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            response.close()
                        }
                    }
                })
        } catch (e: Exception) {
            showErrorDialog(this@ReaderActivity, e.message)
        }
    }

    private fun sendReadActivity() {
        val client = OkHttpClient()
        try {
            val path = contentUri!!.path
            if (null != path) {
                val contentFile = File(path)
                contentFile.delete()
            }
            val type = "application/json; charset=utf-8".toMediaTypeOrNull()
            // The body is the EPub or PDF report chosen by fileType. updateTimestamps creates it
            // before every send in onCreate and onPause.
            val body = Gson()
                .toJson(if (fileType == "getTelnetroReaderEPub") epubActivity else pdfActivity)
                .toRequestBody(type)
            Log.d("SEND READER ACTIVITY", Gson().toJson(if (fileType == "getTelnetroReaderEPub") epubActivity else pdfActivity).toString())
            Log.d("SEND READER ACTIVITY URL", "$baseUrl/saas/mobile/content/$itemId/read-activity")
            // The PUT target is built from baseUrl and itemId, so both must be set for a usable
            // URL.
            val request = Request.Builder()
                .url("$baseUrl/saas/mobile/content/$itemId/read-activity")
                .put(body)
            request.addHeader("Authorization", token!!)
            request.addHeader("User-Agent", "ebook reader ios/v1.2.3")
            // toString turns a null device id or model into the text "null" instead of throwing.
            request.addHeader("Device-Id", deviceId.toString())
            request.addHeader("Device-Model", deviceModel.toString())
            client.newCall(request.build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (showErrorOnFailure.compareAndSet(true, false)) {
                            showErrorDialog(this@ReaderActivity, offlineWarning)
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        try {
                            val responseBody = response.body
                            Log.d("Response Activity: ", responseBody?.string().toString())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            response.close()
                        }
                    }
                })
        } catch (e: Exception) {
            showErrorDialog(this@ReaderActivity, e.message)
        }
    }

    private fun openPublication() {
        val uri = contentUri
        if (null != uri) {
            openDescriptor(uri)
        } else {
            Log.e("uri is null", "")
        }
    }

    private fun openDescriptor(uri: Uri) {
        // The file is opened read-only. The document type comes from the uri, and the restored
        // EPub locator is passed along with it.
        val descriptor = contentResolver?.openFileDescriptor(uri, "r")
        if (null != descriptor) {
            val dataSource = ParcelFileDataSource(descriptor)
            val docType = uri.documentTypeOf(this)
            getReaderController().openDataSource(dataSource, docType, lastPageLocator)
        } else {
            Log.e("File descriptor", ": Null")
        }
    }

    private fun hasUri(): Boolean = null != contentUri

    private fun updateSessionDuration() {
        val currentInstant = ZonedDateTime.now(zone)
        // Example: a start of 10:00:00 and a current time of 10:02:30.7 give 150, since seconds
        // drops the fraction.
        val sessionDurationSeconds = Duration.between(startInstant, currentInstant).seconds
        sessionDuration = sessionDurationSeconds.toDouble()
    }

    private fun updateTimestamps() {
        // Example: lastTime 10:00:00 and now 10:00:45 give elapsedSeconds 45. The activity is
        // recorded, and then lastTime moves to 10:00:45. recordReadActivity must run before
        // lastTime moves, because it reads this interval.
        val now = ZonedDateTime.now(zone)
        endDateTime = now.format(formatter)
        endTime = LocalDateTime.parse(endDateTime, formatter)
        val diff = Duration.between(lastTime, endTime).seconds
        elapsedSeconds = diff.toDouble()
        recordReadActivity()
        lastTime = LocalDateTime.parse(now.format(formatter), formatter)
    }

    private fun updatePageUi(state: ReaderViewState) {
        // Until the options menu exists, pageKey, the bookmark icon, the EPub last page and
        // progressValue are left unchanged.
        if (::optionsMenu.isInitialized) {
            if (fileType == "getTelnetroReaderEPub") {
                pageKey = "$itemId Halaman $progressPercent"
            } else {
                pageKey = "$itemId Halaman $currentPage"
            }
            updateBookmarkIcon(dbHelper.doesPageExist(pageKey.toString()))
            if (fileType == "getTelnetroReaderEPub") saveEpubLastPage()
            updateProgress(state.currentPageNumber.toDouble(), state.numberOfPages.toDouble())
        }
        progressPercent = "$progressValue%"
        binding.settingsPanel.pageIndicatorText.text =
            "${state.currentPageNumber} / ${state.numberOfPages} ($progressValue)%"
        // Max and progress use one-based page numbers, matching the minus-one step in the seek
        // bar's stop handler.
        binding.settingsPanel.progressSeekBar.max = state.numberOfPages
        binding.settingsPanel.progressSeekBar.progress = state.currentPageNumber
        currentPage = state.currentPageNumber
        moveWatermark(currentPage)
    }

    /**
     * Example: page 1 of 250 is 0.4%, which rounds up to 1. Page 3 of 250 gives 2. Page 0 of 10
     * gives 0, which is shown as "1". A total of 0 gives "0" to avoid dividing by zero.
     */
    fun updateProgress(current: Double, total: Double) {
        if (total == 0.0) {
            progressValue = "0"
            return
        }
        val percent = ceil((current / total) * 100).toInt()
        progressValue = if (percent == 0) "1" else percent.toString()
    }

    private fun hideWatermarks() {
        // INVISIBLE keeps each view's space, so the layout does not shift as the watermark moves.
        watermarkTopStart!!.visibility = View.INVISIBLE
        watermarkTopEnd!!.visibility = View.INVISIBLE
        watermarkBottomStart!!.visibility = View.INVISIBLE
        watermarkBottomEnd!!.visibility = View.INVISIBLE
    }

    private fun searchBook(query: String) {
        // Runs on the main dispatcher, so the lists and adapter are touched on the UI thread. Both
        // lists are cleared before the search starts.
        val scope = CoroutineScope(Dispatchers.Main)
        searchTexts.clear()
        searchLocators.clear()
        scope.launch {
            searchIterator = getReaderController().searchText(query)
            val result = searchIterator!!.takeRemaining()
            if (result is TelnetroResult.Success) {
                for (searchItem in result.data) {
                    // Each result line joins the text before, the query as typed and the text
                    // after. A result that is not a Success leaves the lists empty, and an empty
                    // adapter is still bound.
                    searchTexts.add(searchItem.textBefore + query + searchItem.textAfter)
                    searchLocators.add(searchItem.locator)
                }
            }
            bindSearchAdapter()
        }
    }

    private fun buildNavigationDrawer(data: ReaderPublicationNavigationData) {
        navigationDrawer?.clear()
        // Only table-of-contents and landmark collections reach the drawer. Each gets a
        // non-selectable heading, using its title or else its type value, followed by a divider.
        val filtered = data.navigationCollections
            .filter { it.type == NavigationCollectionType.TOC || it.type == NavigationCollectionType.LANDMARKS }
        for (collection in filtered) {
            val drawerItem: DrawerItemBase = DrawerItem()
            val title = collection.title ?: collection.type.value
            val item = drawerItem.withName(title).withSelectable(false)
            Log.i("Drawer Item", "$item.")
            navigationDrawer?.add(item)
            navigationDrawer?.add(DrawerDivider())
            for (navigationItem in collection.children) {
                // Children are expanded by buildDrawerEntries. A tapped entry navigates only when
                // it has a locator.
                navigationDrawer?.addAll(
                    *buildDrawerEntries(navigationItem) { child ->
                        Log.i("navigationItem", "$child.")
                        val locator = child.locator
                        if (locator != null) {
                            Log.i("locator", "$locator.")
                            getReaderController().goToLocator(locator)
                        }
                    }.toTypedArray()
                )
            }
        }
    }

    private fun observeNavigation() {
        getReaderController().getNavigationState().observe(this) { data ->
            buildNavigationDrawer(data!!)
        }
    }

    private fun observeWarning() {
        getReaderController().getErrorData().observe(this) { }
    }

    fun clearGeneratedFolder() {
        // getDir creates the folder when it is missing, then it is deleted with all of its
        // contents. Mode 0 is private mode.
        val folder = applicationContext.getDir("generated", 0)
        if (folder.exists()) {
            folder.deleteRecursively()
            Log.d("folder.exists(): ", folder.exists().toString())
        }
    }

    /**
     * The message is not used. Any non-null context posts the offline dialog to the main looper,
     * because failures arrive on OkHttp threads.
     */
    fun showErrorDialog(context: Context?, message: String?) {
        if (null != context) {
            Handler(Looper.getMainLooper()).post { showNoInternetDialog() }
        }
    }

    fun showNoInternetDialog() {
        // Must run on the main thread. The message shown is offlineWarning.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Tidak Ada Koneksi Internet")
        builder.setMessage(offlineWarning)
        builder.setNegativeButton("Ok") { dialog, _ ->
            dialog.cancel()
            dialog.dismiss()
        }
        builder.show()
    }

    private fun updateBookmarkIcon(isBookmarked: Boolean) {
        // optionsMenu must already be initialized. bookmarked changes only when the bookmark item
        // exists in the inflated menu.
        val item = optionsMenu.findItem(ViewIds.menuBookmark)
        if (null != item) {
            bookmarked = isBookmarked
            val iconRes = if (isBookmarked) ReaderIcons.bookmarkFilled else ReaderIcons.bookmarkOutline
            item.setIcon(iconRes)
        }
    }

    private fun collapseSheets() {
        searchSheet.collapseSheet()
        optionSheet.collapseSheet()
        bookmarksSheet.collapseSheet()
        if (fileType == "getTelnetroReaderEPub") {
            navigationDrawer!!.close()
        }
    }

    private fun selectNavigationItems(ids: List<Number>) {
        // Clears every selection, then marks each active id, so the drawer highlight follows the
        // reading position.
        navigationDrawer?.deselect()
        for (id in ids) {
            navigationDrawer?.select(id.toInt(), false)
        }
    }

    class ReaderAccessibilityDelegate : View.AccessibilityDelegate() {
        /**
         * Adds labelled scroll forward and backward actions to the reading view's node, next to
         * whatever the default node info already carries.
         */
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            val nextAction = AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, "Go next")
            val previousAction = AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, "Go previous")
            info.addAction(nextAction)
            info.addAction(previousAction)
        }
        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            super.onPopulateAccessibilityEvent(host, event)
        }
        override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent): Boolean {
            // Returns true whatever the parent returns, so child events are never blocked at this
            // view.
            super.onRequestSendAccessibilityEvent(host, child, event)
            return true
        }
    }

    private fun isAccessibilityEnabled(): Boolean {
        val manager = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        // True only when accessibility is on and at least one enabled service gives spoken or
        // audible feedback. It drives the delayed focus event and the view model's focus guard.
        if (manager.isEnabled && (manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty() || manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_AUDIBLE).isNotEmpty())) {
            return true
        }
        return false
    }
}
