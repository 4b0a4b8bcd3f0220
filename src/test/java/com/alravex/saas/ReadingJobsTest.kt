/*
 * Exercises reading through ReaderActivity against the shadowed engine page. The tests cover the
 * page indicator and seek bar, settings sent as view-options messages, search, the contents
 * drawer, the saved last page, media overlay playback and highlights, tapping to show and hide the
 * bars, and error reporting. Each test opens a generated book through ReaderTestBooks, and the
 * engine answers asynchronously, so every check on its results goes through waitFor. The
 * assertions read both the activity's views and what the page recorded: received messages,
 * annotation layers, players and renderers.
 */
package com.alravex.saas

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import app.reader.TelnetroView
import app.webresource.MessageBridge
import com.alravex.saas.ReaderTestBooks.page
import com.alravex.saas.ReaderTestBooks.waitFor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException
import navitems.DrawerItemBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Ignore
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

/** The reading jobs of issue 6, through ReaderActivity and the stand-in for the engine's page. */
@RunWith(RobolectricTestRunner::class)
class ReadingJobsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() = ReaderTestBooks.setUpReader()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * With !!, a missing id fails at once with a NullPointerException instead of at a later use.
     */
    private fun <T : View> ReaderActivity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun ReaderActivity.indicator() = v<TextView>(R.id.page_indicator_text).text.toString()
    private fun ReaderActivity.seekBar() = v<SeekBar>(R.id.progress_seek_bar)
    private fun ReaderActivity.readingView() = v<TelnetroView>(R.id.reading_view)

    private fun openEpub(mediaOverlay: Boolean = true, name: String = "book.epub"): ReaderActivity {
        val activity = ReaderTestBooks.open(ReaderTestBooks.epub(folder.root.resolve(name), mediaOverlay)).get()
        // "1 / 3" means page one of three. Waiting for it makes sure the book has loaded before a
        // test acts.
        waitFor("the first page") { activity.indicator().startsWith("1 / 3") }
        return activity
    }

    /**
     * The newest IViewSetViewOptionsNotification holds the options as they are after every change.
     * last throws NoSuchElementException if none has arrived, and waitFor does not catch it.
     */
    private fun lastOptions(): com.fasterxml.jackson.databind.JsonNode =
        page.received.last { it["data"]["type"].asText() == "IViewSetViewOptionsNotification" }["data"]["options"]

    @Test
    fun opensEpubAndPdfWithPageIndicatorFromTimeline() {
        val epub = openEpub()
        // One page per chapter. The percent is 1/3 = 33.3 rounded up to 34; one of two pages shows
        // 50 and the last page shows 100. The seek bar's max equals the page count.
        assertEquals("1 / 3 (34)%", epub.indicator())
        assertEquals(3, epub.seekBar().max)

        val pdf = ReaderTestBooks.open(ReaderTestBooks.pdf(folder.root.resolve("book.pdf"))).get()
        waitFor("the PDF's first page") { pdf.indicator() == "1 / 2 (50)%" }
        assertEquals(2, pdf.seekBar().max)
    }

    @Test
    fun nextPreviousAndSeekBarMoveThePage() {
        val activity = openEpub()
        activity.v<View>(R.id.next_page_button).performClick()
        waitFor("page 2") { activity.indicator().startsWith("2 / 3") }
        activity.v<View>(R.id.previous_page_button).performClick()
        waitFor("page 1") { activity.indicator().startsWith("1 / 3") }

        val bar = activity.seekBar()
        bar.progress = 2
        // Setting progress alone is not relied on to turn the page; the stored listener's
        // onStopTrackingTouch is called as a finished drag would call it. Progress 2 gives page 2,
        // and max gives the last page.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        waitFor("page 2") { activity.indicator().startsWith("2 / 3") }
        bar.progress = bar.max
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        waitFor("page 3") { activity.indicator() == "3 / 3 (100)%" }
    }

    @Test
    fun settingsReachTheEngineAsOptionsMessages() {
        val activity = openEpub()
        activity.v<SeekBar>(R.id.font_scale_seek_bar).progress = 15
        // Font scale 15 must arrive as 1.5. Each wait reads only the newest options message, so a
        // later message missing the field would fail it.
        waitFor("font scale") { lastOptions()["publicationStyleOptions"]["fontScale"]?.asDouble() == 1.5 }
        activity.v<SeekBar>(R.id.line_spacing_seek_bar).progress = 18
        waitFor("line spacing") { lastOptions()["publicationStyleOptions"]["lineSpacing"]?.asDouble() == 1.8 }
        activity.v<SeekBar>(R.id.vertical_margin_seek_bar).progress = 9
        activity.v<SeekBar>(R.id.horizontal_margin_seek_bar).progress = 11
        // The margins are checked only by the digits 9 and 11 appearing in the pageMargins JSON
        // text, not by field.
        waitFor("margins") { lastOptions()["publicationStyleOptions"]["pageMargins"].toString().let { it.contains("9") && it.contains("11") } }
        activity.v<CompoundButton>(R.id.night_mode_switch).isChecked = true
        waitFor("night palette") { lastOptions()["publicationStyleOptions"]["palette"]?.isObject == true }
        activity.v<Spinner>(R.id.font_family_spinner).setSelection(1)
        waitFor("font family") { lastOptions()["publicationStyleOptions"]["fontSet"]?.isObject == true }
        // Spinner position 4 has to make the renderer at index 4 of the page's renderer list the
        // active one.
        activity.v<Spinner>(R.id.layout_spinner).setSelection(4)
        waitFor("renderer") { page.activeRendererId != null && page.activeRendererId == page.renderers[4]["id"].asInt() }
    }

    @Test
    fun searchListsHitsGoesToThemAndClears() {
        val activity = openEpub()
        val input = activity.v<EditText>(R.id.search_input)
        val list = activity.v<View>(R.id.search_panel).find<ListView>(R.id.list_view)
        input.setText("storm")
        // The Done editor action starts the search for the typed text.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor("two hits") { list.adapter?.count == 2 }
        // The first hit is from Chapter One: the text around the match, starting partway through a
        // word.
        assertEquals("e keeper counted the ships. A storm came from the north.", list.adapter.getItem(0).toString())
        // Each hit also adds an annotation, so at least two must exist across the layers.
        waitFor("the hits' highlights") { page.annotationLayers.values.sumOf { it.size } >= 2 }

        // Clicking the second row has to go to Chapter Two's page.
        list.adapter.getView(1, null, list).performClick()
        waitFor("the page of the second hit") { activity.indicator().startsWith("2 / 3") }

        // Clearing the text, with no editor action, must empty both the list and every annotation
        // layer.
        input.setText("")
        waitFor("no hits") { list.adapter?.count == 0 && page.annotationLayers.values.all { it.isEmpty() } }

        // A long press and then the fab adds one highlight. An exact count of 1 shows that no
        // search annotations remain.
        activity.readingView().webViewInternal!!.performLongClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.v<View>(R.id.fab).performClick()
        waitFor("a highlight after the search") { page.annotationLayers.values.sumOf { it.size } == 1 }
    }

    @Test
    fun searchWithNoHitListsNothing() {
        val activity = openEpub()
        val input = activity.v<EditText>(R.id.search_input)
        val list = activity.v<View>(R.id.search_panel).find<ListView>(R.id.list_view)
        input.setText("submarine")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The search counts as answered once the page has received a take-remaining request and
        // the adapter is set; that adapter must then be empty, not null.
        waitFor("the search to answer") { page.received.any { it["data"]["type"].asText() == "ISearchIteratorTakeRemainingRequest" } && list.adapter != null }
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun contentsDrawerListsTocAndLandmarksGoesAndSelects() {
        val activity = openEpub()
        val drawer = activity.v<ListView>(R.id.navigation_drawer)
        waitFor("the contents") { drawer.adapter.count > 0 }
        // The drawer holds the section headings "Contents" and "Landmarks" and their items from
        // the nav document, all read through DrawerItemBase.name.
        val names = (0 until drawer.adapter.count).map { (drawer.adapter.getItem(it) as DrawerItemBase).name }
        assertTrue(names.containsAll(listOf("Contents", "Chapter One", "Chapter Two", "Chapter Three", "Landmarks", "Start of Content")))

        val chapterTwo = names.indexOf("Chapter Two")
        // performItemClick takes a view, a position and an id; the view is built from the adapter.
        drawer.performItemClick(drawer.adapter.getView(chapterTwo, null, drawer), chapterTwo, chapterTwo.toLong())
        waitFor("chapter two") { activity.indicator().startsWith("2 / 3") }
        // The selection follows the page: Chapter Two becomes selected and Chapter One does not
        // stay selected.
        waitFor("chapter two selected") { (drawer.adapter.getItem(chapterTwo) as DrawerItemBase).isSelected }
        assertFalse((drawer.adapter.getItem(names.indexOf("Chapter One")) as DrawerItemBase).isSelected)
    }

    @Test
    fun lastPageIsSavedAndTheNextOpeningStartsThere() {
        val first = openEpub(mediaOverlay = false)
        first.v<View>(R.id.next_page_button).performClick()
        waitFor("page 2") { first.indicator().startsWith("2 / 3") }
        // After finish, a freshly written book with the same name and the default itemId is
        // opened, and it must start on page 2.
        first.finish()

        val again = ReaderTestBooks.open(ReaderTestBooks.epub(folder.root.resolve("book.epub"), false)).get()
        waitFor("the saved page") { again.indicator().startsWith("2 / 3") }
    }

    @Test
    fun mediaOverlayPlaysPausesSeeksAndHighlights() {
        val activity = openEpub()
        val playPause = activity.v<ImageView>(R.id.play_pause_button)
        // Reads the player anew on each call; single throws if the engine has zero players or more
        // than one.
        val player = { activity.readingView().readingSystemEngineInternal.syncMediaPlayers.single() }
        // Playback starts without a click when a book with overlays opens. The fab is then visible
        // and the button shows the pause icon.
        waitFor("playback") { page.players.values.any { it.playing } }
        assertEquals(View.VISIBLE, activity.v<View>(R.id.fab).visibility)
        assertEquals(ReaderIcons.pause, shadowOf(playPause.drawable).createdFromResId)

        playPause.performClick()
        waitFor("paused") { page.players.values.none { it.playing } && shadowOf(playPause.drawable).createdFromResId == ReaderIcons.play }
        playPause.performClick()
        waitFor("resumed") { page.players.values.any { it.playing } && shadowOf(playPause.drawable).createdFromResId == ReaderIcons.pause }

        activity.v<View>(R.id.next_segment_button).performClick()
        // The segment index counts the pars in the chapter's SMIL: 1 is the second sentence and 0
        // the first.
        waitFor("next segment") { player().timelinePosition.segmentIndex == 1 }
        activity.v<View>(R.id.previous_segment_button).performClick()
        waitFor("previous segment") { player().timelinePosition.segmentIndex == 0 }
        val bridge = Shadow.extract<ShadowReadingEngineWebView>(activity.readingView().webViewInternal)
            .getJavascriptInterface(ShadowReadingEngineWebView.INTERFACE_NAME) as MessageBridge
        // Sends a notification as the page would, saying the player is waiting for media object
        // renderers. Its playerId has to be the id of the page's only player.
        bridge.handleMessage("""{"id":900,"type":"NOTIFICATION","channel":"SYNC_MEDIA_TIMELINE","data":{"type":"ISyncMediaWaitingNotification",
            "playerId":${page.players.keys.single()},"event":{"objectType":"SYNC_MEDIA_WAITING_ENGINE_EVENT","type":"syncMediaWaiting",
            "approximateElapsedTimeMs":0,"syncMediaTimelinePosition":{"segmentIndex":0,"offsetWithinSegmentMs":0},
            "waitingForMediaObjectRenderers":true,"waitingForViewSynchronization":false}}}""")
        waitFor("waiting") { player().waitingForMediaObjectRenderers }
        // Only the waiting flag set in the message turns true; view synchronization stays false.
        assertFalse(player().waitingForViewSynchronization)

        val highlights = { page.annotationLayers.values.sumOf { it.size } }
        activity.readingView().webViewInternal!!.performLongClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.v<View>(R.id.fab).performClick()
        // The same long press and fab sequence toggles: the first adds a highlight and the second,
        // on the same spot, removes it.
        waitFor("a highlight") { highlights() == 1 }
        activity.readingView().webViewInternal!!.performLongClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.v<View>(R.id.fab).performClick()
        waitFor("no highlight") { highlights() == 0 }
    }

    @Test
    fun tapOnThePageShowsAndHidesTheAppBarAndPanels() {
        val activity = openEpub(mediaOverlay = false)
        val visibilities = { listOf(R.id.app_bar, R.id.settings_panel, R.id.search_panel).map { activity.v<View>(it).visibility } }
        // A tap is a down and an up at (10, 10) sent straight to the web view, with down and event
        // times of 0.
        val tap = {
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                activity.readingView().webViewInternal!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        }
        // The app bar, settings panel and search panel all start hidden.
        assertEquals(List(3) { View.GONE }, visibilities())
        tap()
        waitFor("the app bar and panels shown") { visibilities().all { it == View.VISIBLE } }
        val settings = BottomSheetBehavior.from(activity.v<View>(R.id.settings_panel))
        shadowOf(activity).clickMenuItem(R.id.menu_options)
        // idleFor moves the looper clock one second ahead, so the sheet's pending work runs before
        // its state is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, settings.state)
        // A second tap hides the bars and collapses the settings sheet that was expanded.
        tap()
        waitFor("the app bar and panels hidden") { visibilities().all { it == View.GONE } }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, settings.state)
    }

    @Test
    fun licenceRefusalReachesTheErrorData() {
        val activity = openEpub(mediaOverlay = false)
        val errors = ReaderTestBooks.viewModelOf(activity).getErrorData()
        // The licence options from setUpReader are refused, and the refusal text has to reach the
        // view model's error data.
        waitFor("the refusal") { errors.value?.contains("licence server refused") == true }
    }

    @Test
    fun locatorNamingNoDocumentFails() {
        val activity = openEpub(mediaOverlay = false)
        var error: TelnetroException? = null
        // Goes to a locator whose URL names no document of the publication; the exception comes
        // back through onError.
        activity.readingView().readingSystemEngineInternal.readerView.goTo(
            SimpleLocatorData("https://appinternal.telnetro.com/publication/none/missing.xhtml", emptyList()),
            onError = { error = it })
        waitFor("the error") { error != null }
        assertTrue(error!!.message!!.contains("names no reader document"))
        // The failed goTo leaves the reader on the page it was on.
        assertTrue(activity.indicator().startsWith("1 / 3"))
    }

    @Test
    fun bookTheEngineCannotReadIsReportedAsError() {
        // The broken zip is still opened as an EPUB because of its name, and the failure to read
        // it has to appear in the error data.
        val activity = ReaderTestBooks.open(ReaderTestBooks.brokenEpub(folder.root.resolve("broken.epub"))).get()
        val errors = ReaderTestBooks.viewModelOf(activity).getErrorData()
        waitFor("the load error") { errors.value?.contains("could not be read") == true }
    }
}
