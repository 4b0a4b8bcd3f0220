/*
 * Creates one instance of each bridge channel, exposes them through the provider properties, and
 * keeps them in a list so one call can wire every channel to the bridge input or tear every
 * channel down.
 */
package app.channel

class ChannelRegistry :
    ChannelProvider {
    override val viewChannel = ViewChannel()
    override val randomAccessDataSourceChannel = RandomAccessDataSourceChannel()
    override val readerPublicationChannel = ReaderPublicationBridge()
    override val readingSystemEngineChannel = ReadingSystemEngineChannel()
    override val annotationLayerChannel = AnnotationLayerChannel()
    override val resourceProviderChannel = ResourceProviderChannel()
    override val syncMediaChannel = SyncMediaChannel()
    override val ttsChannel = TtsChannel()
    override val contentPositionTimelineChannel = ContentPositionTimelineChannel()
    override val searchChannel = SearchChannel()

    /**
     * The list order sets the order in which setBridgeInput and destroy reach the channels.
     */
    private val channels: List<BridgeChannel> =
        listOf(
            viewChannel,
            randomAccessDataSourceChannel,
            readerPublicationChannel,
            readingSystemEngineChannel,
            annotationLayerChannel,
            syncMediaChannel,
            resourceProviderChannel,
            ttsChannel,
            contentPositionTimelineChannel,
            searchChannel,
        )

    /**
     * Must run before any channel sends, since bridgeInput is lateinit and reading it while unset
     * throws.
     */
    override fun setBridgeInput(input: BridgeInput) {
        for (channel in channels) {
            channel.bridgeInput = input
        }
    }

    override fun destroy() {
        for (channel in channels) {
            channel.onDestroy()
        }
    }
}
