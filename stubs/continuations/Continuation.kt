// Stand-in for Kotlin's coroutine runtime: the continuation under the name the Kotlin files use.
package continuations

typealias Continuation<T> = N3.d_2<T>
