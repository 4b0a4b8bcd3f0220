package com.telnetro.core.io

import app.mediatype.ResourceMetadata

/**
 * Serves the resources of a publication by their path inside it.
 */
interface ResourceProvider {
    /**
     * The resources the provider holds, or null when it does not list them.
     */
    fun getResourceManifest(): List<ResourceMetadata>?

    fun fetch(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceResponse

    /**
     * Unlike fetch, options has no default here, so every caller passes them.
     */
    fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata
}
