/*
 * A suspend lambda: invoke copies it through create and runs the body right away with Unit, and
 * because the body never suspends, its return value is the result.
 */
package clipboard

import android.app.Activity
import android.net.Uri
import coroutineimpl.SuspendLambda
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import util.ResultWrapper

/**
 * Run on the IO context: all bytes behind the uri, read through the activity's ContentResolver, or
 * null when the resolver opens nothing. A read that throws reaches the caller as a failure.
 */
internal class ClipboardImageLoader(
    private val activity: Activity,
    private val uri: Uri,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as Continuation<*>, p1 as CoroutineScope) as ClipboardImageLoader).invokeSuspend(Unit)

    override fun create(completion: Continuation<*>, value: Any?): Continuation<*> =
        ClipboardImageLoader(activity, uri, completion as Continuation<Any?>?)

    override fun invokeSuspend(result: Any?): Any? {
        ResultWrapper.throwOnFailure(result)
        // use closes the stream even when readBytes throws; for a missing file openInputStream
        // throws, which the clipboard test sees as an error answer.
        return activity.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }
}
