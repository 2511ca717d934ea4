package P3;

/**
 * Stand-in for Kotlin's coroutine runtime: the base of suspend lambdas. h creates a runnable copy
 * for a completion, and k runs one step, returning a value or O3.a_2.COROUTINE_SUSPENDED.
 */
public abstract class h_2 implements N3.d_2<Object> {
    private final N3.d_2 completion;

    /** The arity is the lambda's parameter count; nothing reads it. */
    public h_2(int arity, N3.d_2 completion) {
        this.completion = completion;
    }

    public abstract N3.d_2 h(N3.d_2 continuation, Object obj);

    public abstract Object k(Object obj);

    /** Runs the step again with the awaited result and, once it no longer suspends, resumes the completion. */
    @Override
    public final void e(Object result) {
        Object out;
        try {
            out = k(result);
            if (out == O3.a_2.COROUTINE_SUSPENDED) {
                return;
            }
        } catch (Throwable th) {
            out = U1.h1_2.a(th);
        }
        completion.e(out);
    }
}
