/*
 * All test classes here extend this base; call sends a MethodCall to VpnPlugin.instance and blocks
 * until Answer records one of the three replies.
 */
package app.support;

import static org.junit.Assert.assertTrue;

import channel.ChannelResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import messaging.MethodCall;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registry.ServiceRegistry;

/**
 * Base of the app's tests: the app starts from its manifest under Robolectric, and the statics its
 * start sets are cleared after each test, so that the next start runs its jobs anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void clearStatics() {
        // The static pending list survives between tests, so without clearing it the next start
        // would add a second probe and the count checks would fail.
        ServiceRegistry.instance = null;
        DiagnosticSink.pending.clear();
        VpnPlugin.callbackRegistered.set(false);
    }

    /** Sends the call to the plugin, as the Flutter engine does, and waits for its answer. */
    static Answer call(String method, Object arguments) throws InterruptedException {
        Answer answer = new Answer();
        VpnPlugin.instance.onMethodCall(new MethodCall(method, arguments), answer);
        // Jobs may answer from other threads, so the test waits up to ten seconds and fails with
        // no answer if none comes.
        assertTrue("no answer", answer.done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    /** Records the plugin's answer. */
    static final class Answer implements ChannelResult {
        /**
         * A count of one, so the first reply releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object value;
        volatile String errorCode;
        volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done.countDown();
        }

        @Override
        public void error(String code, String message, Object details) {
            // Only the code is kept; message and details are dropped.
            errorCode = code;
            done.countDown();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done.countDown();
        }
    }
}
