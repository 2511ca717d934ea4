/*
 * A suspend lambda for one package icon: invoke builds a fresh instance through create and runs
 * its body at once with Unit as the resumed value. The body never suspends, so the value it
 * returns is the final result.
 */
package app.support

import android.content.pm.PackageManager
import coroutineimpl.SuspendLambda
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import util.ResultWrapper

/**
 * Run on the IO context: the package's icon as PNG bytes, kept in the storage (forceRefresh makes it
 * again), or null when the package is unknown.
 */
internal class FetchPackageBytes(
    private val packageName: String,
    private val storage: AppStorage,
    private val forceRefresh: Boolean,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as Continuation<*>, p1 as CoroutineScope) as FetchPackageBytes).invokeSuspend(Unit)

    override fun create(completion: Continuation<*>, value: Any?): Continuation<*> =
        FetchPackageBytes(packageName, storage, forceRefresh, completion as Continuation<Any?>?)

    override fun invokeSuspend(result: Any?): Any? {
        ResultWrapper.throwOnFailure(result)
        if (!forceRefresh) {
            // A cached array is returned as it is; forceRefresh skips this lookup and overwrites
            // the entry below.
            storage.icons[packageName]?.let { return it }
        }
        val icon = try {
            storage.context.packageManager.getApplicationIcon(packageName)
        } catch (error: PackageManager.NameNotFoundException) {
            return null
        }
        // Two concurrent misses both draw the icon and both store it; the later write is the one
        // that stays.
        return AppStorage.png(icon).also { storage.icons[packageName] = it }
    }
}
