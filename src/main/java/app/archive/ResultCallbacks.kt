package app.archive

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both helpers run block in a new coroutine on this scope and route the result to exactly one
 * callback, on that scope's dispatcher.
 */
fun CoroutineScope.launchUnitCallback(
    block: (suspend () -> TelnetroResult<Unit>),
    onSuccess: () -> Unit,
    onError: (TelnetroException) -> Unit
) {
    // Exceptions thrown by block itself are not caught and reach the scope's handler, not onError.
    launch {
        val result = block()
        when (result) {
            is TelnetroResult.Success<*> -> onSuccess()
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

fun <T> CoroutineScope.launchDataCallback(
    block: (suspend () -> TelnetroResult<T>),
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit
) {
    launch {
        val result = block()
        when (result) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

/**
 * The same as [CoroutineScope.launchUnitCallback] on [scope], for callers that pass the scope as
 * an argument. Its JVM name differs, as the extension has the same JVM signature.
 */
@JvmName("launchUnitCallbackOn")
fun launchUnitCallback(
    scope: CoroutineScope,
    block: (suspend () -> TelnetroResult<Unit>),
    onSuccess: () -> Unit,
    onError: (TelnetroException) -> Unit
) = scope.launchUnitCallback(block, onSuccess, onError)

/**
 * The same as [CoroutineScope.launchDataCallback] on [scope], for callers that pass the scope as
 * an argument. Its JVM name differs, as the extension has the same JVM signature.
 */
@JvmName("launchDataCallbackOn")
fun <T> launchDataCallback(
    scope: CoroutineScope,
    block: (suspend () -> TelnetroResult<T>),
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit
) = scope.launchDataCallback(block, onSuccess, onError)
