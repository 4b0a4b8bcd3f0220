package app.channel

/**
 * The channels of one reader session, under the names the bridge and the engine read them by.
 */
interface ChannelProvider {
    /**
     * Every channel sends through the input given to setBridgeInput, so that call has to come
     * before any channel sends.
     */
    val viewChannel: ViewChannel
    val randomAccessDataSourceChannel: RandomAccessDataSourceChannel
    val readerPublicationChannel: ReaderPublicationBridge
    val readingSystemEngineChannel: ReadingSystemEngineChannel
    val annotationLayerChannel: AnnotationLayerChannel
    val resourceProviderChannel: ResourceProviderChannel
    val syncMediaChannel: SyncMediaChannel
    val ttsChannel: TtsChannel
    val contentPositionTimelineChannel: ContentPositionTimelineChannel
    val searchChannel: SearchChannel

    /**
     * Lets every channel send through [input].
     */
    fun setBridgeInput(input: BridgeInput)

    fun destroy()
}
