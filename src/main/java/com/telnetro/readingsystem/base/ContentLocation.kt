package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Each query has two forms: one with onSuccess/onError callbacks, and a suspend one returning
 * TelnetroResult. Keep both in step when adding an operation.
 */
interface ContentLocation {
    val locator: SimpleLocatorData

    val contentResolver: ContentLocationContentResolver

    /**
     * The collapse result comes back as a new ContentLocation. The locator property is read-only
     * here.
     */
    fun collapseToEnd(onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun collapseToEnd(): TelnetroResult<ContentLocation>

    fun collapseToStart(onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun collapseToStart(): TelnetroResult<ContentLocation>

    fun contains(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun contains(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    /**
     * The range comes back as a new ContentLocation in both forms.
     */
    fun createRangeTo(endLocation: SimpleLocatorData, onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<ContentLocation>

    fun equalsLocator(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    fun fetchNavigationItemReferences(
        options: FetchNavigationItemReferencesOptions,
        onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
        onError: (TelnetroException) -> Unit,
    )
    /**
     * The result lists the navigation items at this location; the lists may be empty.
     */
    suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResultData>

    fun fetchReaderDocuments(onSuccess: (List<ReaderDocument>) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>>

    fun intersects(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun intersects(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    fun isAfter(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun isAfter(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

    fun isBefore(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (TelnetroException) -> Unit)
    suspend fun isBefore(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>
}
