package util;

import kotlin.Result;
import kotlin.ResultKt;

/**
 * Stand-in for the runtime's Result members, which Kotlin source reaches only on a Result and Java
 * not at all: these take a raw result, a value or a failure.
 */
public final class ResultWrapper {
    private ResultWrapper() {
    }

    /** The raw result of a failure. */
    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** Throws the failure's Throwable when the result is one. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The failure's Throwable, or null when the result is not a failure. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
