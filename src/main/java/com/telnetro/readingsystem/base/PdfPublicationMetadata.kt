package com.telnetro.readingsystem.base

import pdf.PdfPublicationMetadataData

/**
 * The metadata ascribed to a PDF publication.
 */
class PdfPublicationMetadata(pdfPublicationMetadataData: PdfPublicationMetadataData) :
    PublicationMetadata(pdfPublicationMetadataData)
