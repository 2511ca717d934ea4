// Stand-in for Kotlin's coroutine runtime: the suspended marker under the name the Kotlin files use.
package intrinsics

typealias CoroutineSingletons = O3.a_2
