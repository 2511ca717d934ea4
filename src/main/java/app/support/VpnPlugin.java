/*
 * Routes the engine's method calls by name: package, icon and clipboard calls start jobs through
 * launch, and those jobs answer, while diagnostics and the vault key run to their end through
 * answer on the calling thread. Once registered, the static network callback keeps networkStates
 * current for every network with the internet capability. instance comes from the application's
 * start and activity from MainActivity, both before calls arrive.
 */
package app.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;

import channel.ChannelResult;

import common.AppContextProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import messaging.MethodCall;

/** The app's plugin: answers the Flutter engine's method calls and keeps the network states. */
public final class VpnPlugin {
    public static VpnPlugin instance;
    /**
     * Stays false when a registration attempt fails, so a later run of the registering job tries
     * again.
     */
    public static final AtomicBoolean callbackRegistered = new AtomicBoolean(false);
    /** Each network the callback has seen, with its latest capabilities. */
    public static final Map<Network, NetworkCapabilities> networkStates = Collections.synchronizedMap(new HashMap<>());
    public static final NetworkRequest networkRequest = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
    public static final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            ConnectivityManager connectivityManager = connectivityManager();
            // The synchronized HashMap accepts a null value, so a network whose capabilities can't
            // be read is still recorded as present.
            networkStates.put(network, connectivityManager != null ? connectivityManager.getNetworkCapabilities(network) : null);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            networkStates.put(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            networkStates.remove(network);
        }
    };

    private final AppStorage storage;
    public Activity activity;

    public VpnPlugin(AppStorage storage) {
        this.storage = storage;
    }

    /** The app's ConnectivityManager, or null where the service is missing. */
    public static ConnectivityManager connectivityManager() {
        // AppContextProvider reads BettboxApplication.instance, so this throws while that field is
        // null.
        Object service = AppContextProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
    }

    public void onMethodCall(MethodCall call, ChannelResult result) {
        switch (call.method) {
            case "getPackages":
                launch(new FetchSuspendLambda(call, result, storage, null));
                break;
            case "getPackageIcon":
                launch(new FetchSuspendLambda(call, storage, result, null, 1));
                break;
            case "getClipboardImage": {
                // activity is null until a MainActivity has been created. Only the first clip item
                // counts, and a text item has no uri.
                ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                Uri uri = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getUri() : null;
                if (uri == null) {
                    // There is nothing to read, so the answer is given here without starting a
                    // job.
                    result.success(null);
                } else {
                    launch(new FetchSuspendLambda(activity, uri, result, null, 2));
                }
                break;
            }
            case "getDeviceDiagnostics":
                answer(result, new DeviceDiagnostics(2, null, 0));
                break;
            case "getProfileVaultKey":
                // Boolean.TRUE.equals makes a missing, null or non-Boolean argument count as
                // false.
                answer(result, new VaultMaintenanceTask(Boolean.TRUE.equals(call.argument("requireExisting")), null, 1));
                break;
            default:
                result.notImplemented();
        }
    }

    /** Starts the job at once on this thread; it answers by itself. */
    public static void launch(Function2 job) {
        // With the unconfined dispatcher, the job runs on this thread until its first suspension
        // and then continues on whichever thread resumes it; its failures are not returned to this
        // caller.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT, job);
    }

    /** Runs the job to its end and answers with its value or its failure. */
    private static void answer(ChannelResult result, Function2 job) {
        Object value;
        try {
            // runBlocking holds the calling thread until the job ends.
            value = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, job);
        } catch (Throwable failure) {
            // The code is the failure's message, such as VAULT_KEY_MISSING.
            result.error(failure.getMessage(), failure.toString(), null);
            return;
        }
        result.success(value);
    }
}
