// Stand-in for Kotlin's coroutine runtime: the IO context, a pool of daemon threads.
package scheduling

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CoroutineContexts {
    @JvmField
    val IO: Executor = Executors.newCachedThreadPool { task -> Thread(task, "io").apply { isDaemon = true } }
}
