/*
 * Runs one of three suspendable jobs for a channel method call and reports the outcome through a
 * ChannelResult: loading the package list, loading one package's icon bytes, or reading image
 * bytes from a clipboard Uri. The variant field picks the job in both create and invokeSuspend.
 * invoke builds a fresh instance through create and starts it with Unit. invokeSuspend is a state
 * machine on label: 0 starts the work and returns COROUTINE_SUSPENDED if the awaited call
 * suspends, and 1 handles the value passed back on resume. firstArg and secondArg hold the inputs
 * for each variant and are cast back to their concrete types wherever they are used.
 */
package app.support

import clipboard.ClipboardImageLoader
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import coroutineimpl.SuspendLambda
import util.ResultWrapper
import channel.ChannelResult
import android.app.Activity
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import coroutines.withContext
import kotlinx.coroutines.Dispatchers
import messaging.MethodCall

/**
 * The arity 2 passed to SuspendLambda matches the two-argument invoke, which takes the scope and
 * the continuation.
 */
internal class FetchSuspendLambda(
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val callback: ChannelResult,
    completion: Continuation<Any?>?,
    // 0: package list, 1: package icon, 2: clipboard image
    private val variant: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Entry point for variant 0. It takes callback before appStorage but stores appStorage as
     * secondArg, so secondArg holds the storage for both variants 0 and 1.
     */
    constructor(
        call: MethodCall,
        callback: ChannelResult,
        appStorage: AppStorage,
        completion: Continuation<Any?>?,
    ) : this(call, appStorage, callback, completion, 0)

    /**
     * Step of the state machine: 0 before the first run, 1 once the awaited call has been started;
     * invokeSuspend throws on any other value.
     */
    private var label = 0
    /**
     * Set to the scope by create, then overwritten before suspending with the callback (variant 0)
     * or the storage (variant 1); only variant 1 reads it back on resume.
     */
    private var savedState: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 is the coroutine scope and p2 the continuation, in that order; each call works on a
        // new instance, so label starts at 0.
        return (create(p2 as Continuation<*>, p1 as CoroutineScope) as FetchSuspendLambda).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<*>, value: Any?): Continuation<*> {
        // Rebuilds an instance of the same variant from the stored arguments, so the receiver
        // serves as a template and the copy runs the work.
        val lambda = when (variant) {
            // Goes through the secondary constructor, which takes callback and appStorage in
            // swapped order and puts them back in field order.
            0 -> FetchSuspendLambda(firstArg as MethodCall, callback, secondArg as AppStorage, completion as Continuation<Any?>?)
            1 -> FetchSuspendLambda(firstArg as MethodCall, secondArg as AppStorage, callback, completion as Continuation<Any?>?, 1)
            else -> FetchSuspendLambda(firstArg as Activity, secondArg as Uri, callback, completion as Continuation<Any?>?, 2)
        }
        lambda.savedState = value
        return lambda
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Each awaited result is compared against this marker to detect that the callee suspended
        // and will resume this continuation later.
        val suspended = COROUTINE_SUSPENDED

        return when (variant) {
            0 -> {
                var failure: Throwable? = null
                var packages: Any? = result
                // Label 0 is the first entry; label 1 is the re-entry after loadPackages
                // suspended, with result holding its outcome.
                when (label) {
                    0 -> {
                        // Rethrows if the incoming value carries a failure; on the first entry it
                        // is the Unit passed by invoke.
                        ResultWrapper.throwOnFailure(result)
                        // A missing or null forceRefresh argument becomes false.
                        val forceRefresh = (firstArg as MethodCall).argument<Boolean>("forceRefresh") ?: false
                        val appStorage = secondArg as AppStorage
                        try {
                            savedState = callback
                            // The label is set before the call, so a later resume lands in branch
                            // 1.
                            label = 1
                            packages = AppStorage.loadPackages(appStorage, forceRefresh, this)
                            if (packages == suspended) {
                                return suspended
                            }
                        } catch (error: Throwable) {
                            // An error thrown synchronously by loadPackages skips success and goes
                            // to the error report below.
                            failure = error
                        }
                    }
                    1 -> try {
                        // On resume the list is result itself, because packages was initialised
                        // from it; a failure wrapped in result is caught here.
                        ResultWrapper.throwOnFailure(result)
                    } catch (error: Throwable) {
                        failure = error
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                if (failure == null) {
                    try {
                        // An exception thrown by success is caught as well and routed to the error
                        // report.
                        callback.success(packages)
                    } catch (error: Throwable) {
                        failure = error
                    }
                }

                if (failure != null) {
                    // Reports the fixed code with the exception's message, which may be null.
                    callback.error("GET_PACKAGES_FAILED", failure.message, null)
                }
                Unit
            }

            1 -> {
                val appStorage = secondArg as AppStorage
                val call = firstArg as MethodCall

                // icon becomes null on any caught error, and the final success call substitutes
                // the default icon, so this variant answers with success and does not call error.
                val icon: ByteArray? = when (label) {
                    0 -> {
                        ResultWrapper.throwOnFailure(result)
                        val packageName = call.argument<String>("packageName")
                        val forceRefresh = call.argument<Boolean>("forceRefresh") ?: false
                        try {
                            // Without a packageName the default icon is used at once, without
                            // suspending.
                            if (packageName == null) {
                                AppStorage.defaultIcon(appStorage)
                            } else {
                                // The storage is saved so that branch 1 can fall back to the
                                // default icon after resume.
                                savedState = appStorage
                                label = 1
                                // FetchPackageBytes runs on the IO dispatcher with the package
                                // name, storage and forceRefresh flag.
                                val loaded = withContext(
                                    Dispatchers.IO,
                                    FetchPackageBytes(packageName, appStorage, forceRefresh, null),
                                    this
                                )
                                if (loaded == suspended) {
                                    return suspended
                                }
                                // A null byte array from the loader falls back to the default
                                // icon.
                                loaded as ByteArray? ?: AppStorage.defaultIcon(appStorage)
                            }
                        } catch (error: Throwable) {
                            null
                        }
                    }
                    1 -> {
                        // The storage comes from savedState, which was set just before suspending.
                        val resumedStorage = savedState as AppStorage
                        try {
                            ResultWrapper.throwOnFailure(result)
                            result as ByteArray? ?: AppStorage.defaultIcon(resumedStorage)
                        } catch (error: Throwable) {
                            null
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                callback.success(icon ?: AppStorage.defaultIcon(appStorage))
                Unit
            }

            else -> {
                // Thrown errors are tracked apart from bytes, so a null byte array from the loader
                // is still reported through success.
                var failed = false
                var bytes: ByteArray? = null
                when (label) {
                    0 -> {
                        ResultWrapper.throwOnFailure(result)
                        val activity = firstArg as Activity
                        val uri = secondArg as Uri
                        try {
                            val loader = ClipboardImageLoader(activity, uri, null)
                            label = 1
                            // The loader runs on Dispatchers.IO. No state is saved before
                            // suspending, because branch 1 needs only result.
                            val loaded = withContext(Dispatchers.IO, loader, this)
                            if (loaded == suspended) {
                                return suspended
                            }
                            bytes = loaded as ByteArray?
                        } catch (error: Throwable) {
                            failed = true
                        }
                    }
                    1 -> try {
                        ResultWrapper.throwOnFailure(result)
                        bytes = result as ByteArray?
                    } catch (error: Throwable) {
                        failed = true
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                if (failed) {
                    // Sends a fixed error code and a fixed message; the caught exception is not
                    // passed on.
                    callback.error("TICKET_CLIPBOARD_IMAGE", "无法读取剪贴板图片", null)
                } else {
                    callback.success(bytes)
                }
                Unit
            }
        }
    }
}
