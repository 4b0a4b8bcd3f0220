package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * Each query has two forms: one with onSuccess/onError callbacks, and a suspend one returning
 * Result. Keep both in step when adding an operation.
 */
interface ContentLocation {
    val locator: SimpleLocatorData

    val contentResolver: ContentLocationContentResolver

    /**
     * The collapse result comes back as a new SimpleLocatorData. The locator property is read-only
     * here.
     */
    fun collapseToEnd(onSuccess: (SimpleLocatorData) -> Unit, onError: (Error) -> Unit)
    suspend fun collapseToEnd(): Result<SimpleLocatorData>

    fun collapseToStart(onSuccess: (SimpleLocatorData) -> Unit, onError: (Error) -> Unit)
    suspend fun collapseToStart(): Result<SimpleLocatorData>

    fun contains(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (Error) -> Unit)
    suspend fun contains(otherLocation: SimpleLocatorData): Result<Boolean>

    /**
     * The result is nullable in both forms, so callers must handle a null range even on success.
     */
    fun createRangeTo(endLocation: SimpleLocatorData, onSuccess: (ContentRangeLike?) -> Unit, onError: (Error) -> Unit)
    suspend fun createRangeTo(endLocation: SimpleLocatorData): Result<ContentRangeLike?>

    fun equalsLocator(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (Error) -> Unit)
    suspend fun equalsLocator(otherLocation: SimpleLocatorData): Result<Boolean>

    fun fetchNavigationItemReferences(
        options: FetchNavigationItemReferencesOptions,
        onSuccess: (Array<NavigationItemReferenceData>) -> Unit,
        onError: (Error) -> Unit,
    )
    /**
     * Results are arrays, not lists, across this interface. They may be empty.
     */
    suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): Result<Array<NavigationItemReferenceData>>

    fun fetchReaderDocuments(onSuccess: (Array<ReaderDocument>) -> Unit, onError: (Error) -> Unit)
    suspend fun fetchReaderDocuments(): Result<Array<ReaderDocument>>

    fun intersects(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (Error) -> Unit)
    suspend fun intersects(otherLocation: SimpleLocatorData): Result<Boolean>

    fun isAfter(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (Error) -> Unit)
    suspend fun isAfter(otherLocation: SimpleLocatorData): Result<Boolean>

    fun isBefore(otherLocation: SimpleLocatorData, onSuccess: (Boolean) -> Unit, onError: (Error) -> Unit)
    suspend fun isBefore(otherLocation: SimpleLocatorData): Result<Boolean>
}
