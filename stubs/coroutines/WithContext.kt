// Stand-in for calling kotlinx.coroutines.withContext with the continuation passed by hand, as the
// Kotlin files do: Kotlin source can pass none to a suspend function, so this hands it on.
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext as withContextSuspending

/** Runs the block in the context; returns its value, or COROUTINE_SUSPENDED and resumes the continuation later. */
@Suppress("UNCHECKED_CAST")
fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, continuation: Continuation<*>): Any? {
    val call: suspend (CoroutineContext, suspend CoroutineScope.() -> Any?) -> Any? = ::withContextSuspending
    return (call as Function3<CoroutineContext, Any?, Continuation<*>, Any?>)(context, block, continuation)
}
