package e4;

/** Stand-in for Kotlin's coroutine runtime: a scope that launches lambdas on the calling thread. */
public final class t_2 {
    /** A completion that ends launched work: it rethrows a failure and drops a value. */
    public static final N3.d_2<Object> END = U1.h1_2::b;

    /** Runs the block's first step here and resumes the completion with its outcome, unless it suspended. */
    public void b(W3.p_2 block, N3.d_2 completion) {
        Object result;
        try {
            result = block.f(this, completion);
        } catch (Throwable th) {
            result = U1.h1_2.a(th);
        }
        if (result != O3.a_2.COROUTINE_SUSPENDED) {
            completion.e(result);
        }
    }
}
