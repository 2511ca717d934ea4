/*
 * Runs one of five coroutine bodies, with the integer id choosing which body runs. Each invoke
 * makes a fresh instance through create, which copies only the id, then calls invokeSuspend with
 * Unit, and no body ever suspends. Job 0 reads build constants, resources and ConnectivityManager
 * into an insertion-ordered map. The other jobs act on shared singletons: the current sink,
 * ServiceRegistry, and VpnPlugin's flag, state map and callback. Job 3 relies on an AtomicBoolean
 * compare-and-set, so repeated or concurrent runs register the network callback at most once
 * unless a failure resets the flag.
 */
package app.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import common.AppContextProvider;
import common.MapEntries;

import diagnostics.DiagnosticProbe;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import registry.ServiceRegistry;

import security.SignatureProbe;

import util.ResultWrapper;

/**
 * Holds five jobs picked by id. Job 0 builds a device and network diagnostics map, 1
 * registers a probe with the current DiagnosticSink, 2 initialises ServiceRegistry, 3 registers
 * the VPN network callback once, and 4 does nothing.
 */
public final class DeviceDiagnostics extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the job. It is fixed at construction and copied into each instance that create
     * builds. Ids 0 to 3 have their own branches, and every other value takes the default branch,
     * which create normalises to 4.
     */
    public final int id;

    /**
     * arity goes straight to SuspendLambda; create always passes 2, matching the two-argument
     * invoke.
     */
    public DeviceDiagnostics(int arity, Continuation continuation, int id) {
        super(arity, continuation);
        this.id = id;
    }

    /**
     * No job ever reads the first argument; it only reaches create. Ids 0 and 1 return what
     * invokeSuspend yields, the map or a possibly null Unit, while the other ids discard it and
     * return Unit.
     */
    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.id) {
            case 0: {
                return ((DeviceDiagnostics) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
            case 1: {
                return ((DeviceDiagnostics) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            }
            case 2: {
                DeviceDiagnostics deviceDiagnostics = (DeviceDiagnostics) create(obj, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                deviceDiagnostics.invokeSuspend(unit);
                return unit;
            }
            case 3: {
                DeviceDiagnostics deviceDiagnostics = (DeviceDiagnostics) create(obj, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                deviceDiagnostics.invokeSuspend(unit);
                return unit;
            }
            default: {
                DeviceDiagnostics deviceDiagnostics = (DeviceDiagnostics) create(obj, (Continuation) continuation);
                Unit unit = Unit.INSTANCE;
                deviceDiagnostics.invokeSuspend(unit);
                return unit;
            }
        }
    }

    /**
     * Builds a new instance on every call instead of reusing this one, so a single lambda object
     * can be started many times without shared coroutine state. obj is not kept.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.id) {
            case 0:
                return new DeviceDiagnostics(2, continuation, 0);
            case 1:
                return new DeviceDiagnostics(2, continuation, 1);
            case 2:
                return new DeviceDiagnostics(2, continuation, 2);
            case 3:
                return new DeviceDiagnostics(2, continuation, 3);
            default:
                return new DeviceDiagnostics(2, continuation, 4);
        }
    }

    /**
     * Every branch first calls throwOnFailure, which rethrows if the resumed value is a failure
     * result. The branch then runs to completion without suspending, so its return value is the
     * final result.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        Object result = null;
        Unit unit = Unit.INSTANCE;
        switch (this.id) {
            case 0: {
                ResultKt.throwOnFailure(obj);
                Context context = AppContextProvider.get();
                // A probe that throws is recorded as null.
                LinkedHashMap diagnostics = new LinkedHashMap();
                // Keys go in a fixed order, and the LinkedHashMap preserves that order for whoever
                // iterates or serializes the map.
                Object osVersion;
                try {
                    osVersion = Build.VERSION.RELEASE;
                } catch (Throwable th) {
                    osVersion = ResultKt.createFailure(th);
                }
                // Each probe holds either its value or a Result.Failure in an Object slot, and the
                // instanceof test here turns a failure into null, so the key is present even when
                // its probe threw.
                diagnostics.put("os_version", osVersion instanceof Result.Failure ? null : osVersion);
                Object apiLevel;
                try {
                    // SDK_INT is boxed to an Integer because the slot is typed Object.
                    apiLevel = Build.VERSION.SDK_INT;
                } catch (Throwable th) {
                    apiLevel = ResultKt.createFailure(th);
                }
                diagnostics.put("api_level", apiLevel instanceof Result.Failure ? null : apiLevel);
                Object manufacturer;
                try {
                    manufacturer = Build.MANUFACTURER;
                } catch (Throwable th) {
                    manufacturer = ResultKt.createFailure(th);
                }
                diagnostics.put("manufacturer", manufacturer instanceof Result.Failure ? null : manufacturer);
                Object model;
                try {
                    model = Build.MODEL;
                } catch (Throwable th) {
                    model = ResultKt.createFailure(th);
                }
                diagnostics.put("model", model instanceof Result.Failure ? null : model);
                Object architectures;
                try {
                    // The ABI array becomes a List in the same order as the array, so a device
                    // with two ABIs yields a two-element list.
                    architectures = ArraysKt.toList(Build.SUPPORTED_ABIS);
                } catch (Throwable th) {
                    architectures = ResultKt.createFailure(th);
                }
                diagnostics.put("architectures", architectures instanceof Result.Failure ? null : architectures);
                Object deviceCategory;
                try {
                    Configuration configuration = context.getResources().getConfiguration();
                    // TV is tested before width so a large TV screen is never reported as a tablet.
                    if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                        deviceCategory = "tv";
                    } else if (configuration.smallestScreenWidthDp >= 600) {
                        deviceCategory = "tablet";
                    } else {
                        deviceCategory = "phone";
                    }
                } catch (Throwable th) {
                    deviceCategory = ResultKt.createFailure(th);
                }
                diagnostics.put("device_category", deviceCategory instanceof Result.Failure ? null : deviceCategory);
                Object appDebuggable;
                try {
                    // Masking with FLAG_DEBUGGABLE ignores every other flag bit, and the stored
                    // value is a Boolean.
                    appDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                } catch (Throwable th) {
                    appDebuggable = ResultKt.createFailure(th);
                }
                diagnostics.put("app_debuggable", appDebuggable instanceof Result.Failure ? null : appDebuggable);
                Object debuggerConnected;
                try {
                    debuggerConnected = Debug.isDebuggerConnected();
                } catch (Throwable th) {
                    debuggerConnected = ResultKt.createFailure(th);
                }
                diagnostics.put("debugger_connected", debuggerConnected instanceof Result.Failure ? null : debuggerConnected);
                // These two entries use MapEntries.putCatching instead of the inline try pattern;
                // the signature probe is the only probe given the context.
                MapEntries.putCatching(diagnostics, "virtual_environment_hint", new DiagnosticProbe(8));
                MapEntries.putCatching(diagnostics, "current_app_signer_sha256", new SignatureProbe(2, context));
                // The service is fetched by name and type-checked instead of cast. A missing or
                // unexpected service therefore gives null, and every network key after this point
                // is stored as null without throwing.
                Object systemService = context.getSystemService("connectivity");
                ConnectivityManager connectivityManager;
                if (systemService instanceof ConnectivityManager) {
                    connectivityManager = (ConnectivityManager) systemService;
                } else {
                    connectivityManager = null;
                }
                Object proxyConfigured;
                if (connectivityManager == null) {
                    proxyConfigured = null;
                } else {
                    try {
                        // True for any default proxy, PAC or manual. Each of the three proxy keys
                        // calls getDefaultProxy on its own, so they are not read from one
                        // snapshot.
                        proxyConfigured = connectivityManager.getDefaultProxy() != null;
                    } catch (Throwable th) {
                        proxyConfigured = ResultKt.createFailure(th);
                    }
                }
                diagnostics.put("system_proxy_configured", proxyConfigured instanceof Result.Failure ? null : proxyConfigured);
                Object proxyMode;
                if (connectivityManager == null) {
                    proxyMode = null;
                } else {
                    try {
                        ProxyInfo defaultProxy = connectivityManager.getDefaultProxy();
                        if (defaultProxy == null) {
                            proxyMode = "none";
                        } else if (!Intrinsics.areEqual(defaultProxy.getPacFileUrl(), Uri.EMPTY)) {
                            proxyMode = "pac";
                        } else {
                            proxyMode = "manual";
                        }
                    } catch (Throwable th) {
                        proxyMode = ResultKt.createFailure(th);
                    }
                }
                diagnostics.put("system_proxy_mode", proxyMode instanceof Result.Failure ? null : proxyMode);
                Object proxyOwner;
                try {
                    // Here the null manager is handled inside the try through the conditional and
                    // gives null. Any set proxy gets the same fixed label, whatever its host or
                    // PAC settings.
                    if ((connectivityManager != null ? connectivityManager.getDefaultProxy() : null) == null) {
                        proxyOwner = null;
                    } else {
                        proxyOwner = "other_or_unattributed";
                    }
                } catch (Throwable th) {
                    proxyOwner = ResultKt.createFailure(th);
                }
                diagnostics.put("system_proxy_owner", proxyOwner instanceof Result.Failure ? null : proxyOwner);
                Object networkConnected;
                if (connectivityManager == null) {
                    networkConnected = null;
                } else {
                    try {
                        // Only tests that an active network exists; this key does not consult the
                        // network's capabilities.
                        networkConnected = connectivityManager.getActiveNetwork() != null;
                    } catch (Throwable th) {
                        networkConnected = ResultKt.createFailure(th);
                    }
                }
                diagnostics.put("network_connected", networkConnected instanceof Result.Failure ? null : networkConnected);
                Object vpnPresent;
                if (connectivityManager != null) {
                    try {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        // No active network, or unavailable capabilities, gives null rather than
                        // false, so readers can tell unknown apart from no VPN.
                        if (activeNetwork != null) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            if (networkCapabilities != null) {
                                vpnPresent = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                            } else {
                                vpnPresent = null;
                            }
                        } else {
                            vpnPresent = null;
                        }
                    } catch (Throwable th) {
                        vpnPresent = ResultKt.createFailure(th);
                    }
                } else {
                    vpnPresent = null;
                }
                diagnostics.put("network_vpn_present", vpnPresent instanceof Result.Failure ? null : vpnPresent);
                Object networkType;
                if (connectivityManager != null) {
                    try {
                        // The active network is fetched again instead of reusing the one from the
                        // VPN probe, so this key has its own try and its own failure.
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            if (networkCapabilities != null) {
                                // The first match wins, so a network with both wifi and cellular
                                // counts as wifi, and anything else is "other".
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    networkType = "wifi";
                                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    networkType = "cellular";
                                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    networkType = "ethernet";
                                } else {
                                    networkType = "other";
                                }
                            } else {
                                networkType = null;
                            }
                        } else {
                            networkType = null;
                        }
                    } catch (Throwable th) {
                        networkType = ResultKt.createFailure(th);
                    }
                } else {
                    networkType = null;
                }
                diagnostics.put("network_type", networkType instanceof Result.Failure ? null : networkType);
                // This map is the coroutine result, and invoke hands it back unchanged for id 0.
                return diagnostics;
            }
            case 1: {
                ResultKt.throwOnFailure(obj);
                // With no current sink nothing is registered and result stays null, so this job
                // returns null rather than Unit.
                DiagnosticSink sink = ServiceRegistry.current();
                if (sink != null) {
                    sink.register(new DiagnosticProbe(11));
                    result = unit;
                }
                return result;
            }
            case 2: {
                ResultKt.throwOnFailure(obj);
                // Initialisation runs only while the registry instance is still null, so later
                // runs leave an existing registry as it is.
                if (ServiceRegistry.instance == null) {
                    ServiceRegistry.init();
                }
                return unit;
            }
            case 3: {
                ResultKt.throwOnFailure(obj);
                // Calling getClass on the instance throws NullPointerException when it is null,
                // before any static field is touched.
                VpnPlugin.instance.getClass();
                AtomicBoolean callbackRegistered = VpnPlugin.callbackRegistered;
                // Only a caller that flips the flag from false to true proceeds; any later or
                // concurrent run skips straight to returning Unit.
                if (callbackRegistered.compareAndSet(false, true)) {
                    try {
                        // Cleared before registering, so entries left from an earlier registration
                        // do not remain.
                        VpnPlugin.networkStates.clear();
                        ConnectivityManager connectivityManager = VpnPlugin.connectivityManager();
                        if (connectivityManager != null) {
                            connectivityManager.registerNetworkCallback(VpnPlugin.networkRequest, VpnPlugin.networkCallback);
                            result = unit;
                        }
                    } catch (Throwable th) {
                        result = ResultKt.createFailure(th);
                    }
                    // When registration threw, the flag goes back to false so a later run can
                    // retry. The error is logged with the VpnPlugin tag rather than rethrown.
                    Throwable failure = ResultWrapper.exceptionOrNull(result);
                    if (failure != null) {
                        callbackRegistered.set(false);
                        Logger.error("Failed to register network callback: ", failure.getMessage(), "VpnPlugin");
                    }
                }
                return unit;
            }
            // Id 4, and any id not listed above, only checks the resumed value and returns Unit.
            default: {
                ResultKt.throwOnFailure(obj);
                return unit;
            }
        }
    }
}
