// Stand-in for Kotlin's coroutine runtime: the suspend-lambda base under the names the Kotlin files use.
package coroutineimpl

import continuations.Continuation

abstract class SuspendLambda(arity: Int, completion: Continuation<Any?>?) : P3.h_2(arity, completion) {
    abstract fun create(completion: Continuation<*>, value: Any?): Continuation<*>

    abstract fun invokeSuspend(result: Any?): Any?

    final override fun h(continuation: N3.d_2<*>?, obj: Any?): N3.d_2<*> = create(continuation!!, obj)

    final override fun k(obj: Any?): Any? = invokeSuspend(obj)
}
