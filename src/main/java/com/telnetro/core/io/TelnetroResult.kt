package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Sealed class representing the result of an operation that can either succeed or fail.
 *
 * @param T The type of the data contained in a [Success] result.
 */
sealed class TelnetroResult<out T> {
    /**
     * Represents a successful result.
     *
     * @param data The result data.
     */
    data class Success<T>(val data: T) : TelnetroResult<T>()

    /**
     * Represents a failed result.
     *
     * @param exception The exception describing the failure.
     */
    data class Error(val exception: TelnetroException) : TelnetroResult<Nothing>()

    /**
     * Executes the given action if the result is an [Error].
     *
     * @param action A callback function that accepts a [TelnetroException] when the result is an error.
     * @return The current [TelnetroResult] instance for chaining.
     */
    fun onError(action: (TelnetroException) -> Unit): TelnetroResult<T> {
        /**
         * The callback runs synchronously before returning, so a chained onSuccess sees this same
         * instance; an exception thrown by the action propagates to the caller.
         */
        if (this is Error) action(exception)
        return this
    }

    /**
     * Executes the given action if the result is a [Success].
     *
     * @param action A callback function that accepts the result data when the result is successful.
     * @return The current [TelnetroResult] instance for chaining.
     */
    fun onSuccess(action: (T) -> Unit): TelnetroResult<T> {
        // Only a Success carries data, so an Error passes through untouched and a chain of onError
        // and onSuccess runs at most one action.
        if (this is Success) action(data)
        return this
    }
}
