// Stand-in for the runtime's suspend-lambda base, which Kotlin source can't extend: create makes a
// runnable copy for a completion, and invokeSuspend runs one step on a raw result (a value or a
// failure), returning a value or COROUTINE_SUSPENDED.
package coroutineimpl

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import util.ResultWrapper

abstract class SuspendLambda(arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?> {
    abstract fun create(completion: Continuation<*>, value: Any?): Continuation<*>

    abstract fun invokeSuspend(result: Any?): Any?

    override val context: CoroutineContext
        get() = completion!!.context

    /** Runs the step again with the awaited result and, once it no longer suspends, resumes the completion. */
    final override fun resumeWith(result: Result<Any?>) {
        val out = try {
            invokeSuspend(result.getOrElse { ResultWrapper.failure(it) })
        } catch (error: Throwable) {
            completion!!.resumeWith(Result.failure(error))
            return
        }
        // Here the completion is resumed by a nested call, whereas the runtime unrolls chains of
        // its own continuations in a loop.
        if (out !== COROUTINE_SUSPENDED) {
            completion!!.resumeWith(Result.success(out))
        }
    }
}
