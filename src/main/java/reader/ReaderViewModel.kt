/*
 * Connects an Android reader screen to a reading-system engine and its reader view. The engine
 * must be passed to setReadingSystemEngine before bindViews, because bindViews registers the
 * listeners and the default highlight layer on the engine's reader view. openDataSource loads an
 * EPUB or PDF. On success, openPublication installs renderers, moves to a saved or starting
 * position, fetches navigation and may start media-overlay playback. Engine callbacks feed
 * LiveData: view state for page progress, highlight availability, playback and active navigation
 * ids, and separate streams for error messages and image bytes. Each style setter copies the
 * reader view's current options with one field changed and writes the whole object back.
 */
package reader

import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import preferences.SharedPreferencesManager
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationStyleFontDefaults
import com.telnetro.readingsystem.base.PublicationStyleFontSet
import com.telnetro.readingsystem.base.PublicationStyleOptions
import com.telnetro.readingsystem.base.PublicationStyleOptionsDefaultFontFamily
import com.telnetro.readingsystem.base.PublicationStylePalette
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import com.telnetro.readingsystem.search.SearchResultItemIterator
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.text.NumberFormat
import util.SingleLiveEvent
import ui.binding.ReaderActivityBinding
import ui.binding.SearchPanelBinding
import ui.binding.SettingsPanelBinding

/**
 * Every listener below shares this object's state. The preferences manager stores each reading
 * position and supplies the start point when a non-EPUB publication opens.
 */
internal class ReaderViewModel(
    private val sharedPreferencesManager: SharedPreferencesManager
) :  ViewModel()  {

    /**
     * This is lateinit, so getReaderView and getReadingSystemEngine throw until
     * setReadingSystemEngine has run.
     */
    private lateinit var readingSystemEngine: ReadingSystemEngine

    /**
     * Assigned only late in openPublication. Until then loadNavigation, handleMouseEvent and
     * onLocatorChanged skip their work.
     */
    private var publication: ReaderPublication? = null

    /**
     * Holds the locator of the current non-blank selection, or null. toggleHighlight uses it as
     * the key to find or create an annotation.
     */
    private var currentLocator: SimpleLocatorData? = null

    /**
     * Holds the latest timeline from the progression listener. goToPageIndex does nothing while it
     * is null.
     */
    private var pageProgressionTimeline: PageProgressionTimeline? = null

    /**
     * The highlight layer made in setupReaderView. clearAnnotationLayers leaves it out, so
     * starting a new search keeps the user's highlights.
     */
    private var annotationLayer: ReaderViewAnnotationLayer? = null
    /**
     * Created only for an EPUB that offers media overlays. togglePlayback, nextSegment and
     * previousSegment do nothing while it is null.
     */
    private var syncMediaPlayer : SyncMediaPlayer?=null
    /**
     * Checked after every finished navigation. Focusing on the reading position happens only when
     * the guard is set and returns true.
     */
    private var focusGuard:(() -> Boolean)? = null
    /**
     * This and the fields below are assigned in bindViews. The two sheet behaviors are assigned
     * last, after the listeners have been registered.
     */
    private lateinit var viewBinding: ReaderActivityBinding
    private lateinit var toolbar: AppBarLayout
    private lateinit var bottomSheet: SettingsPanelBinding
    private lateinit var searchBottomSheet: SearchPanelBinding
    private  lateinit  var optionBottomSheetBehavior: BottomSheetBehavior<*>
    private  lateinit  var searchBottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * Starts with a default state. Each update copies the current value, so one change keeps all
     * other fields.
     */
    private val _viewState = MutableLiveData<ReaderViewState?>(ReaderViewState())
    /**
     * _imageBytes and errorMessage are the writable event sources. imageBytes and _errorMessage
     * are their read-only LiveData views, and getErrorData returns _errorMessage.
     */
    private val _imageBytes = SingleLiveEvent<ByteArray?>()
    private val errorMessage = SingleLiveEvent<String?>()
    private val imageBytes: LiveData<ByteArray?> = _imageBytes
    private val _errorMessage: LiveData<String?> = errorMessage
    /**
     * Filled by loadNavigation when a fetch succeeds. It stays null before that.
     */
    private val navigationState=MutableLiveData<ReaderPublicationNavigationData?>()


    /**
     * Annotations made by toggleHighlight. They are matched by locator equality so that
     * highlighting the same selection again removes the highlight.
     */
    private val annotations = ArrayList<ReaderViewAnnotation>()

    /**
     * Renderers in the order configureRenderers added them. setActiveRendererIndex indexes into
     * this list.
     */
    private val renderers = ArrayList<Renderer>()
  /**
   * With no publication the request is skipped. A success posts the navigation data, and a failure
   * posts only the error's message.
   */
  private fun loadNavigation(){
      publication?.fetchPublicationNavigation(
          { navigation ->
              navigationState.setValue(navigation)

          },
          { error ->
              errorMessage.setValue(error.message)

          })
  }
    fun getNavigationState():LiveData<ReaderPublicationNavigationData?>{
        return navigationState
    }
    /**
     * Each click flips the screen chrome. If the toolbar is shown, the toolbar, settings panel and
     * search panel are hidden and both sheets collapse; otherwise all three become visible again.
     * The image check after that runs on every click.
     */
    private val mouseEventListener:OnMouseEventListener = object : OnMouseEventListener {
        override fun onClick(event: MouseEngineEventData) {
            System.out.println("onClickonClickonClickonClickonClickonClick")
            if(toolbar.isShown){
                System.out.println("View.GONE")
                toolbar.visibility = View.GONE
                bottomSheet.scrollView.visibility=View.GONE
                searchBottomSheet.contentLayout.visibility=View.GONE
                searchBottomSheetBehavior.collapseSheet()
                optionBottomSheetBehavior.collapseSheet()
            }else{
                System.out.println("View.VISIBLE")
                toolbar.visibility = View.VISIBLE
                bottomSheet.scrollView.visibility=View.VISIBLE
                searchBottomSheet.contentLayout.visibility=View.VISIBLE
            }
            handleMouseEvent(event)
        }
    }

    /**
     * Each finished navigation may refocus the view on the reading position, subject to
     * focusGuard. Start events are ignored.
     */
    private val navigationStateListener: OnNavigationStateChangedListener = object : OnNavigationStateChangedListener {

        override fun onNavigationEnded(event: NavigationEndedEngineEventData) {
            focusOnReadingPositionIfAllowed()

        }

        override fun onNavigationStarted(event: NavigationStartedEngineEventData) {
       // do nothing.
        }
    }
        /**
         * All five license states are handled the same way: a non-null reason is posted as an
         * error message, and a null reason posts nothing.
         */
        private val licenseListener: OnLicenseEventListener = object : OnLicenseEventListener {

        override fun onLicenseReadingSessionPending(licenseEvent: LicenseEngineEventData) {
            val errorMsg = licenseEvent.reason
            if(errorMsg!=null){
              errorMessage.setValue(errorMsg)
            }
        }

        override fun onLicenseReadingSessionStarted(licenseEvent: LicenseEngineEventData) {
            val errorMsg = licenseEvent.reason
            if(errorMsg!=null){
                errorMessage.setValue(errorMsg)
            }
        }

        override fun onLicenseReadingSessionOffline(licenseEvent: LicenseEngineEventData) {
            val errorMsg = licenseEvent.reason
            if(errorMsg!=null){
                errorMessage.setValue(errorMsg)
            }
         }

        override fun onLicenseReadingSessionContinued(licenseEvent: LicenseEngineEventData) {
            val errorMsg = licenseEvent.reason
            if(errorMsg!=null){
                errorMessage.setValue(errorMsg)
            }
        }

        override fun onLicenseReadingSessionBlocked(licenseEvent: LicenseEngineEventData) {
            val errorMsg = licenseEvent.reason
            if(errorMsg!=null){
                errorMessage.setValue(errorMsg)
            }
         }
    }
    /**
     * The error callback is empty, so a failed navigation leaves no trace.
     */
    fun goToLocator(locatorData:SimpleLocatorData) {
        getReaderView().goTo(locatorData, {

        })
    }
    /**
     * Converts a page index to a locator through the current timeline, then navigates to it. Both
     * error callbacks are empty. With no timeline yet, nothing happens.
     */
    fun goToPageIndex(pageIndex:Int){
        pageProgressionTimeline?.fetchLocatorFromPageIndex(
            pageIndex,
            { value->
                getReaderView().goTo(value, {

                })},
            { value ->

            })
    }
    /**
     * Recalculated and visible-range events both replace the stored timeline and refresh the
     * progress label. Progress reports during recalculation are ignored.
     */
    private val progressionListener: OnPageProgressionTimelineEventListener = object : OnPageProgressionTimelineEventListener {
        override fun onPageProgressionTimelineRecalculating(progress: Double) {
        // do nothing.
        }

        override fun onPageProgressionTimelineRecalculated(timeline: PageProgressionTimeline) {
            pageProgressionTimeline = timeline
            updatePageProgress()
         }

        override fun onPageProgressionTimelineVisibleRangeChanged(timeline: PageProgressionTimeline) {
            pageProgressionTimeline = timeline
            updatePageProgress()
         }
    }
    private val selectionListener: OnSelectionChangedListener = object : OnSelectionChangedListener {
        override fun onSelectionChanged(eventData: SelectionChangedEngineEventData) {
            // If we have an active selection, store the current locator.
            // We will need this to know what to highlight / un-highlight when toggleHighlight is called.
           val selectionText=eventData.selectionText
           // Whitespace-only or null text counts as no selection. For example, selecting only
           // spaces sets the locator to null and disables the annotation button.
           currentLocator= if(selectionText!=null&&!selectionText.isBlank()){
                 eventData.locator
             }else{
                 null
             }
            _viewState.setValue(readCurrentState().copy(annotationButtonEnabled = currentLocator!=null))
        }
    }
    private val positionListener = object : OnReadingPositionChangedListener {
        // Null positions are ignored. Each non-null position is saved first and then used to look
        // up the active navigation ids.
        override fun onReadingPositionChanged(data: SimpleLocatorData?) {
            if (data != null) {
                sharedPreferencesManager.saveLocator(data)
                onLocatorChanged(data)
            }
        }
    }
    /**
     * Without a guard nothing happens. The result of focusing is only logged.
     */
    private fun focusOnReadingPositionIfAllowed(
        options: FocusOnReadingPositionOptions = FocusOnReadingPositionOptions(true, true, false)
    ) {
        val guard=focusGuard
        if(guard!=null){
            if(guard.invoke()){
                getReaderView().focusOnReadingPosition(
                    options,
                    { Log.i("", "focusOnReadingPosition succeeded") },
                    { value -> Log.i("", "focusOnReadingPosition failed") }
                )
            }
        }

    }

    private fun readViewOptions(): ReaderViewOptions {
        return getReaderView().options
    }

    private fun readCurrentState(): ReaderViewState {
        // Falls back to a fresh default state if the LiveData holds null, so copy calls always
        // have a base.
        return _viewState.getValue() ?: ReaderViewState()

    }

    private fun readStyleOptions(): PublicationStyleOptions {
        return readViewOptions().publicationStyleOptions
    }

    // Clicking an image resource fetches its bytes for display.
    private fun handleMouseEvent(event: MouseEngineEventData) {
        // Only image resources with a URL are fetched. Their bytes go to _imageBytes and failures
        // go to errorMessage. Without a publication nothing is fetched.
        val mediaResource = event.mediaResource
        if (mediaResource != null && mediaResource.mediaTypeCategory == app.mediatype.MediaTypeCategory.IMAGE) {
            val resourceUrl = mediaResource.resourceUrl
            if (resourceUrl != null) {
                publication?.fetchResourceData(
                    resourceUrl,
                    { bytes -> _imageBytes.setValue(bytes) },
                    { errorMessage.setValue(it.message) })
            }
        }
    }

    fun toggleHighlight() {
        // We check if we have a locator and that we have an annotation layer.
        // If the locator is already used by an existing annotation, we destroy it.
        // If not, we create a new one and style it.
        val currentLocator = currentLocator
        if (currentLocator != null) {
            // Matching uses locator equality, so toggling the same selection a second time finds
            // the annotation made the first time.
            val existingAnnotation = annotations.find { it.locator == currentLocator }
            if (existingAnnotation != null) {
                // There is already an annotation for this locator.
                // We will delete it.
                annotationLayer?.destroyAnnotation(existingAnnotation)
                annotations.remove(existingAnnotation)
            }else{
                // With no highlight layer, createAnnotation is not called, the result is null and
                // nothing is stored.
                val annotation = annotationLayer?.createAnnotation(currentLocator)
                if (annotation != null) {
                    // Sets a per-annotation background color that replaces the layer's default
                    // lightblue. All other option slots are left null.
                    annotation.options = ReaderViewAnnotationOptions(null, null, null,null,null, mapOf("background-color" to "#e398cc"))
                    annotations.add(annotation)
                }
            }
        }
        // Runs on every call, even when no locator was stored.
        getReaderView().clearContentSelection()
   
    }

    /**
     * Removes every layer from the reader view except the highlight layer made in
     * setupReaderView, and ignores any exception.
     */
    fun clearAnnotationLayers() {
        try {
            val annotationLayers = getReadingSystemEngine().readerView.annotationLayers
            if (annotationLayers != null) {
                // Subtracting the highlight layer by equality keeps it alive. listOfNotNull makes
                // the subtraction empty when no highlight layer exists, and then every layer is
                // destroyed.
                for (layer in annotationLayers - listOfNotNull(annotationLayer)) {
                    getReadingSystemEngine().readerView.destroyAnnotationLayer(layer)
                }
            }
        } catch (e: Exception) {
                // Failures are ignored.
        }
    }
    /**
     * Throws until setReadingSystemEngine has been called.
     */
    fun getReaderView(): ReaderView {
        return readingSystemEngine.readerView
    }
     fun getViewState(): LiveData<ReaderViewState?> {
        return _viewState
    }
    fun getReadingSystemEngine(): ReadingSystemEngine {
        return readingSystemEngine
    }
     fun getErrorData(): LiveData<String?> {
        return _errorMessage
    }
    /**
     * The order matters: view references are stored, then the reader view's listeners and
     * highlight layer are set up, then the license listener is added, the panels are hidden and
     * the sheet behaviors are taken from the panel views. Each call registers all listeners again.
     */
    fun bindViews(binding: ReaderActivityBinding) {
        viewBinding = binding
        toolbar=viewBinding.appBarLayout
        bottomSheet =viewBinding.settingsPanel
        searchBottomSheet=viewBinding.searchPanel
        setupReaderView()
        getReadingSystemEngine().addOnLicenseEventListener(licenseListener)
            toolbar.visibility = View.GONE

        bottomSheet.scrollView.visibility=View.GONE
       searchBottomSheet.contentLayout.visibility=View.GONE
             optionBottomSheetBehavior = BottomSheetBehavior.from(viewBinding.settingsPanel.scrollView)
            searchBottomSheetBehavior= BottomSheetBehavior.from(viewBinding.searchPanel.contentLayout)


    }
    /**
     * Only the EPUB loader receives the saved locator, which it passes to openPublication on
     * success. A failure is turned into an error message.
     */
    private fun loadEpub(options: ReadingSessionOptions, randomAccessDataSource: RandomAccessDataSource,savedLocator: SimpleLocatorData?) {

        getReadingSystemEngine().loadEpub(
            EpubRandomAccessDataSourceLoadConfig(randomAccessDataSource, options, EpubReaderPublicationOptions(
                false,
                null,
                null,
                null,
                null,
                false,
                null,
                false,
                null,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                ReaderPublicationClipboardOptions(false, "", ""),
                null,
                true
            ), emptyList()),
            { value ->
                openPublication(value,savedLocator)
            },
            { value -> postError(value) })

    }

    /**
     * A null format returns at once, and formats other than EPUB and PDF load nothing. Both
     * loaders get the same session options.
     */
    fun openDataSource(dataSource: RandomAccessDataSource, format: BookFormat?,savedLocator: SimpleLocatorData?) {
        if (format == null) return
        val options = ReadingSessionOptions(
            "somePubToken", "someUserToken"
        )

        when (format) {
            BookFormat.EPUB -> {
                loadEpub(options, dataSource,savedLocator)

            }
            BookFormat.PDF -> {
                loadPdf(options, dataSource)

            }

           else -> {
            }
        }
    }

    /**
     * PDF publications open with a null saved locator, so openPublication takes its
     * preferences-lookup branch for them.
     */
    private fun loadPdf(options: ReadingSessionOptions, randomAccessDataSource: RandomAccessDataSource) {
        getReadingSystemEngine().loadPdf(
            PdfRandomAccessDataSourceLoadConfig(
                randomAccessDataSource,
                options,
                PdfReaderPublicationOptions(0.0, false, 0, null, ReaderPublicationClipboardOptions(false, "", ""), null, true),
                pdf.PdfPublicationOptions(128000)
            ),
            { value -> openPublication(value,null) },
            { value -> postError(value) })
    }

    /**
     * Only the exception's message is posted. A null message is posted as null.
     */
    private fun postError(error: TelnetroException) {
        errorMessage.setValue(error.message)
     }

    /**
     * Renderers are installed and the spine is assigned before any navigation. The publication
     * field is set only after the goTo call, so position callbacks that arrive earlier find no
     * publication and skip the navigation-id lookup.
     */
    private fun openPublication(publication: ReaderPublication,savedLocator:SimpleLocatorData?) {
        configureRenderers(publication)
        getReaderView().readerDocuments = publication.spine
       val epub=(publication is EpubReaderPublication)
        // Example: an EPUB with a saved locator uses savedLocator.sourceUrl. This value is only read on the
        // non-EPUB branch, where it is always the publication's default URL.
        val defaultStartUrl= if(epub &&savedLocator!=null) savedLocator.sourceUrl else publication.defaultLocatorUrl

         // For EPUB, the caller's saved locator is used directly. Without one, the view goes to
         // the start and any error is ignored.
         if(epub) {
          if(savedLocator!=null){
              getReaderView().goTo(savedLocator, onError = {
                  Log.e("SharedPreferences Error: ", it.toString())
              })
          }else{
               getReaderView().goToStart({

              })
          }
        } else{
             // For other formats, the start point comes from preferences, keyed by the
             // publication's default locator URL. If nothing is stored, the view falls back to the
             // start.
             val  startPoint=sharedPreferencesManager.locatorForUrl(defaultStartUrl)
              if(startPoint!=null) {
                  getReaderView().goTo(startPoint, onError = {
                      Log.e("SharedPreferences Error: ", it.toString())
                  })
              }else{
                  getReaderView().goToStart({

                  })
              }
        }

this.publication=publication
    loadNavigation()
        // Media overlays are tried only for an EPUB that lists the EPUB media-overlay format. The
        // timeline is built over the whole spine.
        if (epub&& publication.availableSyncMediaFormats.contains(SyncMediaFormat.EPUB_MEDIA_OVERLAY))
                run {
                    val epubReaderPublication = publication as EpubReaderPublication
                    epubReaderPublication.createMediaOverlaySyncMediaTimeline(
                        publication.spine,
                        onSuccess = {
                            syncMediaPlayer = getReadingSystemEngine().createSyncMediaPlayer(it)
                            if (syncMediaPlayer!= null) {
                                // Attaching the player to the reader view comes before the state
                                // update and before playback starts.
                                getReaderView().syncMediaPlayer = syncMediaPlayer!!

                                // If the state is null, this stores null again.
                                _viewState.setValue(_viewState.getValue()?.copy(hasSyncMedia = true))

                                // Only error, play and pause events change app state. Other events
                                // are logged or ignored.
                                val playbackListener = object : OnSyncMediaPlayerEventListener {
                                    override fun onReady() {
                                        Log.d("", "playbackListener: ready")
                                       }

                                    override fun onError(event: SyncMediaErrorEngineEventData) {
                                        val errorMsg = event.errorMessage
                                        if(errorMsg!=null){
                                            errorMessage.setValue(errorMsg)
                                        }
                                     }

                                    override fun onPlay() {
                                        Log.d("", "playbackListener: playing media")
                                        _viewState.setValue(_viewState.getValue()?.copy(isPlayingMedia = true))
                                    }

                                    override fun onPaused() {
                                        Log.d("", "playbackListener: media paused ")
                                        _viewState.setValue(_viewState.getValue()?.copy(isPlayingMedia = false))
                                    }

                                    override fun onEndReached() {
                                        Log.d("", "playbackListener: end reached")
                                    }

                                    override fun onWaiting(event: SyncMediaWaitingEngineEventData) {
                                     }

                                    override fun onSeeking(event: SyncMediaEngineEventData) {

                                     }

                                    override fun onSeeked(event: SyncMediaEngineEventData) {}

                                    override fun onTimelinePositionChanged(
                                        timelinePositionData: SyncMediaTimelinePositionData,
                                        timelinePositionType: Int
                                    ) {
                                     }


                                    override fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData) {}
                                    override fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData) {}
                                    override fun onSegmentFinished(event: SyncMediaEngineEventData) {}

                                    override fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData) {}
                                }

                             syncMediaPlayer!!.addOnSyncMediaPlayerEventListener(playbackListener)
                                // Playback starts automatically once the player exists and its
                                // listener is attached.
                                syncMediaPlayer!!.play()
                            }
                        },
                        onFailure ={
                            Log.e("", it.toString())

                        }
                    )
                }

    }

    /**
     * The same reflowable flag goes to all five renderers. They are added in a fixed order (stack,
     * flipbook, spread swipe, single page, scroll), and that order defines the indices used by
     * setActiveRendererIndex; an earlier publication's renderers are dropped first.
     */
    private fun configureRenderers(publication: ReaderPublication) {
        renderers.clear()
        var layoutReflowable = false
        // For example, a publication whose default layout is REFLOWABLE sets the flag to true for
        // every renderer; any other layout leaves it false.
        if (publication.sourcePublication.defaultLayout == app.contentdocument.ContentDocumentLayout.REFLOWABLE) layoutReflowable = true
        // All renderer options are positional. Only the final reflowable argument depends on the
        // publication.
        val rendererOptions = StackRendererOptions(
            false,
            false,
            0.0,
            0.0,
            0.0,
            0.0,
            false,
            false,
            null,
            false,
            null,
            layoutReflowable
        )
        val stackRenderer = Renderer.Stack(rendererOptions)
        val flipBookRendererOptions = FlipBookRendererOptions(
            false,
            false,
            0.0,
            0.0,
            0.0,
            0.0,
            0.0,
            false,
            false,
            false,
            null,
            false,
            null,
            layoutReflowable
        )
        val flipBookRenderer = Renderer.FlipBook(flipBookRendererOptions)
        val spreadSwipeRendererOptions = SpreadSwipeRendererOptions(
            null,
            0,
            0.0,
            false,
            null,
            false,
            null,
            layoutReflowable
        )
        val spreadSwipeRenderer = Renderer.SpreadSwipe(spreadSwipeRendererOptions)
        val singlePageSwipeRendererOptions = SinglePageSwipeRendererOptions(
            null,
            0,
            0.0,
            false,
            false,
            null,
            false,
            null,
            layoutReflowable
        )
        val singlePageSwipeRenderer = Renderer.SinglePageSwipe(singlePageSwipeRendererOptions)
        val singleDocumentScrollRendererOptions =
            SingleDocumentScrollRendererOptions(null, null, null, null, layoutReflowable)
        val singleDocumentScrollRenderer = Renderer.SingleDocumentScroll(singleDocumentScrollRendererOptions)

        val renderers = listOf<Renderer>(
            stackRenderer,
            flipBookRenderer,
            spreadSwipeRenderer,
            singlePageSwipeRenderer,
            singleDocumentScrollRenderer
        )
        // addRenderer records each renderer in the list and in the view together, so list index
        // and view registration stay in step.
        for (renderer in renderers) {
            addRenderer(renderer)
        }
    }

    /**
     * Registers the selection, progression, mouse, position and navigation listeners on the reader
     * view and creates the highlight layer. It needs the engine to be set already.
     */
    private fun setupReaderView() {
        val readerView = getReaderView()
        readerView.responsiveRendererSelectionEnabled = false

        readerView.addOnSelectionChangedListener(selectionListener)
        readerView.addOnPageProgressionTimelineEventListener(progressionListener)

        // Setup an annotation layer with styling per default.
        val layer = readerView.createAnnotationLayer()
        // Multiply blending with a lightblue default. searchText builds its search layers with
        // these same settings.
        layer.options = ReaderViewAnnotationLayerOptions(null, mapOf("mix-blend-mode" to "multiply"))
        layer.defaultAnnotationOptions = ReaderViewAnnotationOptions(null, null, null, null,null, mapOf("background-color" to "lightblue"))
        this.annotationLayer = layer
            readerView.addOnMouseEventListener(mouseEventListener)
        readerView.addOnReadingPositionChangedListener(positionListener)
        readerView.addOnNavigationStateChangedListener(navigationStateListener)
    }

    /**
     * Worked case: total 200 and visible end index 50 give page number 51. An estimated timeline
     * formats 50/200 with the locale's percent format, for example 25%. Other timelines produce
     * the label "50 / 200".
     */
    private fun updatePageProgress() {
        val timeline = pageProgressionTimeline
        if (timeline != null) {
            val numberOfPages = timeline.totalNumberOfPages.toInt()
            // Uses the end of the visible range, so when more than one page is visible the last
            // one decides the page.
            val currentPageIndex  = timeline.visibleTimelineRange.end.pageIndex.toInt()
            val currentPageNumber  = currentPageIndex +1

             val progressText = when (timeline.timelineType) {
                PageProgressionTimelineType.ESTIMATED_PAGES -> {
                    val formatter = NumberFormat.getPercentInstance()
                    val fraction:Double=(currentPageIndex.toDouble()/numberOfPages.toDouble())
                    formatter.format(fraction)
                     // Estimated timelines show progress as a percentage
                }
                else -> {
                     "$currentPageIndex / $numberOfPages"// Other timelines show page index and total
                }
            }

            val value=_viewState.getValue()
            var viewValue:ReaderViewState? =null
            if(value!=null){
                viewValue=value.copy(currentPageLabel = progressText, numberOfPages = numberOfPages  , currentPageNumber = currentPageNumber)
            }

                 // If the state was null, it stays null.
                 _viewState.setValue(viewValue)
        }

    }

    private fun addRenderer(renderer: Renderer) {
        val readerView = getReaderView()
        // Save the renderer for later reference
        renderers.add(renderer)

        // Add the renderer to the ReaderView instance
        readerView.addRenderer(renderer)


    }

    /**
     * Passing null turns off refocusing after navigation.
     */
    fun setFocusGuard(action: (() -> Boolean)?) {
        focusGuard = action
    }

    /**
     * A fixed five-color palette, used only when night mode is on.
     */
    private fun createPalette(): PublicationStylePalette {
        return PublicationStylePalette("#d48872",  "#424242","#303030", "#ffffff", "#ffffffb3")
     }

    fun setNightMode(nightModeEnabled: Boolean) {
        // Turning night mode off passes a null palette, which removes the custom colors. All other
        // style options are kept.
        val palette = if (nightModeEnabled) createPalette() else null
        val options = readViewOptions().copy(
            publicationStyleOptions = readStyleOptions().copy(palette = palette)
        )
        getReaderView().options = options

    }
    fun setFontFamily(fontFamily: PublicationStyleOptionsDefaultFontFamily?) {
        // A null family gives a null font set. Otherwise the family's value becomes the default
        // font, with empty lists for the other two parameters.
        val styleFontSet: PublicationStyleFontSet? = fontFamily?.let { family ->
            PublicationStyleFontSet(
                PublicationStyleFontDefaults(null, family.value, null,null,null,null,), listOf(), listOf()
            )
        }
        val options = readViewOptions().copy(
            publicationStyleOptions =readStyleOptions().copy(fontSet=styleFontSet)
        )
        getReaderView().options = options
    }

    fun setFontScale(fontScale: Double) {

        val options = readViewOptions().copy(
            publicationStyleOptions = readStyleOptions().copy(fontScale = fontScale)
        )

        getReaderView().options = options


    }

    fun setHorizontalMargins(horizontalMargins: Double) {

        // Left and right both take the new percent value, while top and bottom keep their current
        // values or fall back to 6 percent. For example, 10.0 with no margins yet gives left 10,
        // top 6, right 10, bottom 6.
        val options = readViewOptions().copy(
            publicationStyleOptions = readStyleOptions().copy(pageMargins = com.telnetro.readingsystem.base.PublicationStylePageMargins(geometry.ViewportPoint(horizontalMargins,
                geometry.ZoomUnit.PERCENT),
                readStyleOptions().pageMargins?.top ?: geometry.ViewportPoint(6.0, geometry.ZoomUnit.PERCENT),
                geometry.ViewportPoint(horizontalMargins, geometry.ZoomUnit.PERCENT) ,readStyleOptions().pageMargins?.bottom ?: geometry.ViewportPoint(
                            6.0,
                            geometry.ZoomUnit.PERCENT
                        ))
            )
        )
        getReaderView().options = options

    }

    fun setLineSpacing(lineSpacing: Double) {


        val options = readViewOptions().copy(
            publicationStyleOptions = readStyleOptions().copy(lineSpacing = lineSpacing)
        )

        getReaderView().options = options

    }

    /**
     * Must be called before bindViews and before any method that reaches the reader view.
     */
    fun setReadingSystemEngine(readingSystemEngine: ReadingSystemEngine) {
        this.readingSystemEngine = readingSystemEngine
    }

    fun setActiveRendererIndex(index: Int) {
        // Indices follow configureRenderers order, so 4 selects the scroll renderer. With five
        // renderers, 5 or more is ignored.
        if (index < this.renderers.size) {
            getReaderView().activeRenderer = renderers.get(index)
        }
    }

    /**
     * Clears the earlier search layers, keeping the highlight layer, before creating a fresh layer
     * for search hits. Results are returned as an iterator over the current reader documents.
     */
    fun searchText(text:String) :SearchResultItemIterator{
        clearAnnotationLayers()
        val readerView = getReaderView()
         // A new layer is made on every search. This local value shadows the highlight-layer
         // field, so the next search's clearAnnotationLayers call removes it.
         val annotationLayer = readerView.createAnnotationLayer()
        annotationLayer.options = ReaderViewAnnotationLayerOptions(null, mapOf("mix-blend-mode" to "multiply"))
        annotationLayer.defaultAnnotationOptions = ReaderViewAnnotationOptions(null, null, null, null, null,mapOf("background-color" to "lightblue"))
        val query =getDocumentSearch().createTextQuery(text)
         // The agent is tied to the new layer and then given the query.
         val readerViewSearchAgent = getDocumentSearch().createReaderViewSearchAgent(annotationLayer)
         readerViewSearchAgent.setSearchQuery(query)
        // The query runs over whatever documents the reader view holds at this moment.
        val iterator = query.execute(getReaderView().readerDocuments)

     return iterator
    }

    private fun getDocumentSearch(): ReaderDocumentSearch {
        return getReadingSystemEngine().readerDocumentSearch
    }
    fun setVerticalMargins(verticalMargins: Double) {
        // Top and bottom both take the new percent value, while left and right keep their current
        // values or fall back to 6 percent.
        val options = readViewOptions().copy(
            publicationStyleOptions = readStyleOptions().copy(pageMargins = com.telnetro.readingsystem.base.PublicationStylePageMargins(readStyleOptions().pageMargins?.left ?: geometry.ViewportPoint(
                6.0,
                geometry.ZoomUnit.PERCENT
            ), geometry.ViewportPoint(verticalMargins, geometry.ZoomUnit.PERCENT) ,readStyleOptions().pageMargins?.right ?: geometry.ViewportPoint(
                 6.0,
                geometry.ZoomUnit.PERCENT
                ),geometry.ViewportPoint(verticalMargins, geometry.ZoomUnit.PERCENT)
                )
            )
        )
        getReaderView().options = options

    }


    fun togglePlayback() {
        // Plays if the player is paused and pauses it otherwise. With no player, nothing happens.
        if (syncMediaPlayer != null) {
            if (syncMediaPlayer!!.paused) {
                syncMediaPlayer!!.play()
             } else {
                syncMediaPlayer!!.pause()
       }
    }
    }

     fun onLocatorChanged(locator: SimpleLocatorData) {
            publication?.let {
            // Without a publication or a content location for the locator, the active navigation
            // ids stay unchanged.
            val contentLocation = it.getContentLocation(locator)
            if (contentLocation != null) {
                // Asks for references from both the table of contents and the custom collections.
                // The ids of items in range replace activeNavigationIds.
                contentLocation.fetchNavigationItemReferences(
                    FetchNavigationItemReferencesOptions(listOf(NavigationCollectionType.TOC, NavigationCollectionType.CUSTOM), true),
                    { navigationItemReferencesResult ->
                        _viewState.setValue(readCurrentState().copy(activeNavigationIds = navigationItemReferencesResult.itemsInRange.map { x->x.navigationItemId }))
                    },
                    { error ->
                      errorMessage.setValue(error.message)

                    })
            }
        }
    }

    fun clearState() {
        // Only the playing flag is reset. The !! means this throws if the state has been set to
        // null.
        _viewState.setValue(_viewState.getValue()!!.copy(isPlayingMedia = false))

    }

    /**
     * Detaches the documents from the view first, marks playback as stopped, then unloads every
     * publication the engine holds.
     */
    fun closePublication() {
        getReaderView().readerDocuments = emptyList()
        _viewState.setValue(_viewState.getValue()!!.copy(isPlayingMedia = false))

        val publications = getReadingSystemEngine().readerPublications
        for (publication in publications) {
            getReadingSystemEngine().unloadPublication(publication)
        }

    }

    fun nextPage() {
        // Page-turn errors are ignored here and in previousPage.
        getReaderView().next({

        })
    }

    fun previousPage() {
        getReaderView().previous({

        })
    }

    fun nextSegment() {
        // Does nothing when no media-overlay player exists, and the same holds for
        // previousSegment.
        syncMediaPlayer?.seekToNextSegment()
    }

    fun previousSegment() {
        syncMediaPlayer?.seekToPreviousSegment()

    }


}
