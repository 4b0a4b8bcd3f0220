package app.channel

/**
 * The channel provider that the bridge works with: the registry that owns all channels.
 */
typealias DefaultChannelProvider = ChannelRegistry
