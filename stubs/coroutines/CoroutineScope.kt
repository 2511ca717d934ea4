// Stand-in for Kotlin's coroutine runtime: the scope and withContext under the names the Kotlin files use.
package coroutines

import continuations.Continuation
import java.util.concurrent.Executor

typealias CoroutineScope = e4.t_2

/**
 * Runs the block on the context and resumes the continuation with its value or its failure. It
 * always suspends the caller.
 */
fun withContext(context: Executor, block: W3.p_2, continuation: Continuation<*>): Any? {
    context.execute { CoroutineScope().b(block, continuation) }
    return O3.a_2.COROUTINE_SUSPENDED
}
