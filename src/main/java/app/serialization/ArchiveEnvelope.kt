package app.serialization

import app.zip.ZipArchiveInformation

/**
 * What a zip resource provider's serialized archive information holds (Jackson-encoded after the
 * "CZAI" header): the size of the data source it was built from and the archive information.
 */
data class ArchiveEnvelope(
    val size: Long,
    val zipArchiveInformation: ZipArchiveInformation
)
