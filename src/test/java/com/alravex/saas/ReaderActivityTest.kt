/*
 * Drives ReaderActivity under Robolectric on an EPUB built by ReaderTestBooks. The tests check the
 * toolbar title and watermark texts, the secure window flag, bookmark toggling against
 * BookmarkDatabase, the settings sheet labels and night background, and the order in which back
 * closes things. setUp grants the permission, sets the licence options and restarts Koin for each
 * test, and tearDown stops Koin again. Private helpers read state the activity does not expose:
 * the bookmark icon's resource id through Robolectric's drawable shadow, and the private pageKey
 * field by reflection.
 */
package com.alravex.saas

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.alravex.saas.ReaderTestBooks.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import reader.ReaderIcons
import standin.page.ShadowReadingEngineWebView
import unnamed.BookmarkDatabase

/** The reader screen's jobs of issue 5, through ReaderActivity started as MainActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class ReaderActivityTest {
    /**
     * TemporaryFolder gives each test an empty root, so a book.epub written by one test is never
     * seen by another.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() = ReaderTestBooks.setUpReader()

    @After
    fun tearDown() {
        // Stops the Koin context that setUpReader started, so no test leaves its modules
        // registered once it ends.
        stopKoin()
    }

    /**
     * Passes mediaOverlay false, so the EPUB has no SMIL or audio entries. get() returns the
     * activity that setup() has already taken through create, start and resume.
     */
    private fun openEpub(): ReaderActivity =
        ReaderTestBooks.open(ReaderTestBooks.epub(folder.root.resolve("book.epub"), false)).get()

    private fun ReaderActivity.bookmarkIcon(): Int {
        val item = requireViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_bookmark)
        // createdFromResId identifies the drawable by the resource id it was loaded from, which is
        // what the tests compare with ReaderIcons values.
        return shadowOf(item.icon).createdFromResId
    }

    private fun ReaderActivity.pageKey(): String =
        ReaderActivity::class.java.getDeclaredField("pageKey").apply { isAccessible = true }.get(this) as String

    @Test
    fun screenOpensWithTitleWatermarkAndSecureWindow() {
        val activity = openEpub()
        // The title comes from the bookTitle extra that ReaderTestBooks.open puts.
        assertEquals("The Lighthouse", activity.requireViewById<Toolbar>(R.id.toolbar).title)
        // Every one of these four texts must begin with the watermark extra put by open, so each
        // overlay text is checked, not just one.
        for (id in listOf(R.id.status_text, R.id.progress_text, R.id.page_text, R.id.title_text)) {
            assertTrue(activity.requireViewById<TextView>(id).text.startsWith("reader@example.test"))
        }
        // The bitwise and picks the FLAG_SECURE bit out of the window's other flags.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    /** Plays the page's part for the reading position: the view state notification it sends when it
     * shows the first chapter, handed to the object the app added for the page. */
    private fun ReaderActivity.showFirstChapter() {
        // The reading view owns the web view whose Robolectric shadow keeps the objects added as
        // JavaScript interfaces.
        val webView = requireViewById<TelnetroReadingSystemView>(R.id.reading_view).getWebView()
        // Returns the object the app registered under INTERFACE_NAME, the same object the page
        // script would call.
        val bridge = Shadow.extract<ShadowReadingEngineWebView>(webView)
            .getJavascriptInterface(ShadowReadingEngineWebView.INTERFACE_NAME)
        val locator = """{"sourceUrl":"https://appinternal.telnetro.com/publication/1/OEBPS/chapter1.xhtml","selectors":[]}"""
        val viewData = """{"activeGestureType":null,"activeNavigationAction":null,"activeTransform":null,
            "allowedGestureTypes":[],"atEnd":false,"atStart":true,"canPerformGoTo":true,"canPerformNext":true,
            "canPerformPrevious":false,"canTransform":false,"contentSelectionEnabled":true,"destroyed":false,
            "offscreenContentRendering":false,"pageProgressionDirection":"LTR","readingPosition":$locator,
            "responsiveRendererSelectionEnabled":false,"scriptedContentDocumentEventHandlersEnabled":false,
            "scrollState":null,"visibleContentRendering":false,"visiblePages":[],"visibleRange":$locator}"""
        // A VIEW channel notification whose data carries the whole view state, with
        // readingPositionChanged and visibleRangeChanged set and the first chapter's locator as
        // both position and range.
        val envelope = """{"id":9000,"type":"NOTIFICATION","channel":"VIEW","data":{"type":"IViewModelStateDataChangedNotification",
            "viewData":$viewData,"activeRendererId":null,"readingPositionChanged":true,"activeTransformChanged":false,
            "visiblePagesChanged":false,"visibleRangeChanged":true}}"""
        // The entry point is found by its JavascriptInterface annotation rather than by name;
        // first throws NoSuchElementException if no method carries it.
        bridge.javaClass.methods.first { it.isAnnotationPresent(JavascriptInterface::class.java) }.invoke(bridge, envelope)
        // The message is handled asynchronously, so the looper runs until the view model reports a
        // reading position, or until waitFor's ten-second deadline fails the test.
        waitFor("the reading position") { ReaderTestBooks.viewModelOf(this).getReaderView().readingPosition != null }
    }

    @Test
    fun bookmarkItemTogglesTheBookmarkAndTheListShowsIt() {
        val activity = openEpub()
        // Gives the view model a reading position before the bookmark item is used.
        activity.showFirstChapter()
        // A second BookmarkDatabase on the activity's context lets the test query what the menu
        // item stored.
        val database = BookmarkDatabase(activity)
        assertEquals(ReaderIcons.bookmarkOutline, activity.bookmarkIcon())

        // The first click adds the bookmark: the page key must then exist and the icon must switch
        // to filled.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark)
        assertTrue(database.doesPageExist(activity.pageKey()))
        assertEquals(ReaderIcons.bookmarkFilled, activity.bookmarkIcon())
        // The bookmark list must show exactly the one bookmark, with a label starting "Halaman ".
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_list)
        val list = activity.requireViewById<View>(R.id.list_panel).requireViewById<ListView>(R.id.list_view)
        assertEquals(1, list.adapter.count)
        assertTrue((list.adapter.getItem(0) as CharSequence).startsWith("Halaman "))

        // A second click on the same page removes the bookmark. The list opened earlier must drop
        // to zero entries without being reopened.
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark)
        assertFalse(database.doesPageExist(activity.pageKey()))
        assertEquals(ReaderIcons.bookmarkOutline, activity.bookmarkIcon())
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun settingsSheetLabelsFollowTheSeekBarsAndNightModeDarkensTheView() {
        val activity = openEpub()
        fun label(id: Int) = activity.requireViewById<TextView>(id).text.toString()
        // Setting progress in code fires the change listener. Font scale and line spacing show
        // progress in tenths (15 gives 1.5, 18 gives 1.8); margins show it as a plain percent (9
        // gives 9%).
        activity.requireViewById<SeekBar>(R.id.font_scale_seek_bar).progress = 15
        assertEquals("Font scale: 1.5", label(R.id.font_scale_value))
        activity.requireViewById<SeekBar>(R.id.line_spacing_seek_bar).progress = 18
        assertEquals("Line spacing: 1.8", label(R.id.line_spacing_value))
        activity.requireViewById<SeekBar>(R.id.vertical_margin_seek_bar).progress = 9
        assertEquals("Vertical margins: 9%", label(R.id.vertical_margin_value))
        activity.requireViewById<SeekBar>(R.id.horizontal_margin_seek_bar).progress = 12
        assertEquals("Horizontal margins: 12%", label(R.id.horizontal_margin_value))

        val readingView = activity.requireViewById<View>(R.id.reading_view)
        // The switch sets the reading view's background to a ColorDrawable; the cast fails if it
        // is any other drawable.
        activity.requireViewById<CompoundButton>(R.id.night_mode_switch).isChecked = true
        assertEquals(activity.getColor(R.color.reader_night_background), (readingView.background as ColorDrawable).color)
        activity.requireViewById<CompoundButton>(R.id.night_mode_switch).isChecked = false
        // Turning night mode off sets plain white, not whatever background the view had before.
        assertEquals(activity.getColor(android.R.color.white), (readingView.background as ColorDrawable).color)
    }

    @Test
    fun backClosesSheetAndDrawerBeforeFinishingAndDestroyClearsGeneratedFolder() {
        // Keeps the controller as well as the activity, so the test can later drive pause, stop
        // and destroy.
        val controller = ReaderTestBooks.open(ReaderTestBooks.epub(folder.root.resolve("book.epub"), false))
        val activity = controller.get()
        val drawer = activity.requireViewById<View>(R.id.navigation_drawer)

        val settings = BottomSheetBehavior.from(activity.requireViewById<View>(R.id.settings_panel))
        // Back is checked in order: it first collapses an expanded settings sheet, then hides a
        // visible drawer, and only with neither open does it finish the activity.
        shadowOf(activity).clickMenuItem(R.id.menu_options)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, settings.state)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, settings.state)
        assertFalse(activity.isFinishing)
        shadowOf(activity).clickMenuItem(R.id.menu_navigation)
        assertEquals(View.VISIBLE, drawer.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, drawer.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        // getDir creates the directory if it is missing. A file is written into it so the
        // directory is not empty when destroy has to remove it.
        val generated = activity.applicationContext.getDir("generated", 0)
        generated.resolve("unlocked_magazine.epub").writeText("book")
        controller.pause().stop().destroy()
        // Destroy must remove the whole directory along with its contents, not just empty it.
        assertFalse(generated.exists())
    }
}
