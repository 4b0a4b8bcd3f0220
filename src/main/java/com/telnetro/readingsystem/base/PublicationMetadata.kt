package com.telnetro.readingsystem.base

import app.contentdocument.PublicationMetadataIndex
import app.contentdocument.PublicationMetadataItem

/**
 * The publication's metadata.
 */
open class PublicationMetadata(private val data: PublicationMetadataIndex) {
    /**
     * Contains the full array of metadata items.
     */
    val all = data.all

    /**
     * Contains all metadata items that define a unique identity for the publication.
     */
    val identifiers = findIdentifiers()

    /**
     * Contains all metadata items that define the languages used in the publication.
     */
    val languages = findLanguages()

    /**
     * Contains all metadata items that define the titles of the publication.
     */
    val titles = findTitles()

    /**
     * Index lists hold positions into all; an index outside its bounds throws during construction,
     * since these lists are filled as initializers.
     */
    private fun findIdentifiers(): List<PublicationMetadataItem> {
        val result: MutableList<PublicationMetadataItem> = mutableListOf()
        // Order follows identifierIndexes, and a repeated index adds the same item twice.
        data.identifierIndexes.forEach { index ->
            result.add(all[index.toInt()])
        }

        return result
    }

    /**
     * Like identifiers, an empty languageIndexes gives an empty list rather than null.
     */
    private fun findLanguages(): List<PublicationMetadataItem> {
        val result: MutableList<PublicationMetadataItem> = mutableListOf()
        data.languageIndexes.forEach { index ->
            result.add(all[index.toInt()])
        }

        return result
    }

    /**
     * Must be called after all is assigned, because property initializers run top to bottom and an
     * earlier call would see all unset.
     */
    private fun findTitles(): List<PublicationMetadataItem> {
        val result: MutableList<PublicationMetadataItem> = mutableListOf()
        data.titleIndexes.forEach { index ->
            result.add(all[index.toInt()])
        }

        return result
    }
}
