package app.support;

import U1.h1_2;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import com.appshub.bettbox.BettboxApplication;

import common.AppContextProvider;
import common.MapEntries;

import diagnostics.DiagnosticProbe;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import registry.ServiceRegistry;

import security.SignatureProbe;

/**
 * Holds five jobs picked by $$changed. Job 0 builds a device and network diagnostics map, 1
 * registers a probe with the current DiagnosticSink, 2 initialises ServiceRegistry, 3 registers
 * the VPN network callback once, and 4 does nothing.
 */
public final class DeviceDiagnostics extends P3.h_2 implements W3.p_2 {
    public final int $$changed;

    public DeviceDiagnostics(int arity, N3.d_2 continuation, int id) {
        super(arity, continuation);
        this.$$changed = id;
    }

    @Override
    public final Object f(Object obj, Object continuation) {
        switch (this.$$changed) {
            case 0: {
                e4.t_2 coroutineScope = (e4.t_2) obj;
                // Jobs 0 and 1 return their result to the caller, while jobs 2 to 4 discard it and
                // return unit.
                return ((DeviceDiagnostics) h((N3.d_2) continuation, coroutineScope)).k(K3.h_2.a);
            }
            case 1: {
                e4.t_2 coroutineScope = (e4.t_2) obj;
                return ((DeviceDiagnostics) h((N3.d_2) continuation, coroutineScope)).k(K3.h_2.a);
            }
            case 2: {
                e4.t_2 coroutineScope = (e4.t_2) obj;
                DeviceDiagnostics deviceDiagnostics = (DeviceDiagnostics) h((N3.d_2) continuation, coroutineScope);
                K3.h_2 unit = K3.h_2.a;
                deviceDiagnostics.k(unit);
                return unit;
            }
            case 3: {
                e4.t_2 coroutineScope = (e4.t_2) obj;
                DeviceDiagnostics deviceDiagnostics = (DeviceDiagnostics) h((N3.d_2) continuation, coroutineScope);
                K3.h_2 unit = K3.h_2.a;
                deviceDiagnostics.k(unit);
                return unit;
            }
            default: {
                h4.e_2 collector = (h4.e_2) obj;
                DeviceDiagnostics deviceDiagnostics = (DeviceDiagnostics) h((N3.d_2) continuation, collector);
                K3.h_2 unit = K3.h_2.a;
                deviceDiagnostics.k(unit);
                return unit;
            }
        }
    }

    @Override
    public final N3.d_2 h(N3.d_2 continuation, Object obj) {
        switch (this.$$changed) {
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

    @Override
    public final Object k(Object obj) {
        Object result = null;
        K3.h_2 unit = K3.h_2.a;
        switch (this.$$changed) {
            case 0: {
                O3.a_2 coroutineSingletons = O3.a_2.COROUTINE_SUSPENDED;
                h1_2.b(obj);
                BettboxApplication application = BettboxApplication.instance;
                Context context = AppContextProvider.get();
                // A probe that throws is recorded as null.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Object osVersion;
                try {
                    osVersion = Build.VERSION.RELEASE;
                } catch (Throwable th) {
                    osVersion = h1_2.a(th);
                }
                linkedHashMap.put("os_version", osVersion instanceof K3.c ? null : osVersion);
                Object apiLevel;
                try {
                    apiLevel = Build.VERSION.SDK_INT;
                } catch (Throwable th) {
                    apiLevel = h1_2.a(th);
                }
                linkedHashMap.put("api_level", apiLevel instanceof K3.c ? null : apiLevel);
                Object manufacturer;
                try {
                    manufacturer = Build.MANUFACTURER;
                } catch (Throwable th) {
                    manufacturer = h1_2.a(th);
                }
                linkedHashMap.put("manufacturer", manufacturer instanceof K3.c ? null : manufacturer);
                Object model;
                try {
                    model = Build.MODEL;
                } catch (Throwable th) {
                    model = h1_2.a(th);
                }
                linkedHashMap.put("model", model instanceof K3.c ? null : model);
                Object architectures;
                try {
                    String[] supportedAbis = Build.SUPPORTED_ABIS;
                    architectures = L3.h_2.l(supportedAbis);
                } catch (Throwable th) {
                    architectures = h1_2.a(th);
                }
                linkedHashMap.put("architectures", architectures instanceof K3.c ? null : architectures);
                Object deviceCategory;
                try {
                    Configuration configuration = context.getResources().getConfiguration();
                    // uiMode & 15 keeps the UI mode type, and 4 is television. TV is tested before
                    // width so a large TV screen is never reported as a tablet.
                    if ((configuration.uiMode & 15) == 4) {
                        deviceCategory = "tv";
                    } else if (configuration.smallestScreenWidthDp >= 600) {
                        deviceCategory = "tablet";
                    } else {
                        deviceCategory = "phone";
                    }
                } catch (Throwable th) {
                    deviceCategory = h1_2.a(th);
                }
                linkedHashMap.put("device_category", deviceCategory instanceof K3.c ? null : deviceCategory);
                Object appDebuggable;
                try {
                    // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE.
                    appDebuggable = (context.getApplicationInfo().flags & 2) != 0;
                } catch (Throwable th) {
                    appDebuggable = h1_2.a(th);
                }
                linkedHashMap.put("app_debuggable", appDebuggable instanceof K3.c ? null : appDebuggable);
                Object debuggerConnected;
                try {
                    debuggerConnected = Debug.isDebuggerConnected();
                } catch (Throwable th) {
                    debuggerConnected = h1_2.a(th);
                }
                linkedHashMap.put("debugger_connected", debuggerConnected instanceof K3.c ? null : debuggerConnected);
                MapEntries.putCatching(linkedHashMap, "virtual_environment_hint", new DiagnosticProbe(8));
                MapEntries.putCatching(linkedHashMap, "current_app_signer_sha256", new SignatureProbe(2, context));
                Object systemService = context.getSystemService("connectivity");
                ConnectivityManager connectivityManager;
                if (systemService instanceof ConnectivityManager) {
                    connectivityManager = (ConnectivityManager) systemService;
                } else {
                    connectivityManager = null;
                }
                Object proxyConfigured;
                // Without a ConnectivityManager the network keys are still written, as null.
                if (connectivityManager == null) {
                    proxyConfigured = null;
                } else {
                    try {
                        proxyConfigured = connectivityManager.getDefaultProxy() != null;
                    } catch (Throwable th) {
                        proxyConfigured = h1_2.a(th);
                    }
                }
                linkedHashMap.put("system_proxy_configured", proxyConfigured instanceof K3.c ? null : proxyConfigured);
                Object proxyMode;
                if (connectivityManager == null) {
                    proxyMode = null;
                } else {
                    try {
                        ProxyInfo defaultProxy = connectivityManager.getDefaultProxy();
                        if (defaultProxy == null) {
                            proxyMode = "none";
                        } else if (!X3.h_2.a(defaultProxy.getPacFileUrl(), Uri.EMPTY)) {
                            proxyMode = "pac";
                        } else {
                            // Any configured proxy not classed as pac is reported as manual.
                            proxyMode = "manual";
                        }
                    } catch (Throwable th) {
                        proxyMode = h1_2.a(th);
                    }
                }
                linkedHashMap.put("system_proxy_mode", proxyMode instanceof K3.c ? null : proxyMode);
                Object proxyOwner;
                try {
                    // The owner is never attributed, so any configured proxy is reported as
                    // other_or_unattributed. A null ConnectivityManager is handled inline here and
                    // gives null.
                    if ((connectivityManager != null ? connectivityManager.getDefaultProxy() : null) == null) {
                        proxyOwner = null;
                    } else {
                        proxyOwner = "other_or_unattributed";
                    }
                } catch (Throwable th) {
                    proxyOwner = h1_2.a(th);
                }
                linkedHashMap.put("system_proxy_owner", proxyOwner instanceof K3.c ? null : proxyOwner);
                Object networkConnected;
                if (connectivityManager == null) {
                    networkConnected = null;
                } else {
                    try {
                        networkConnected = connectivityManager.getActiveNetwork() != null;
                    } catch (Throwable th) {
                        networkConnected = h1_2.a(th);
                    }
                }
                linkedHashMap.put("network_connected", networkConnected instanceof K3.c ? null : networkConnected);
                Object vpnPresent;
                if (connectivityManager != null) {
                    try {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        // No active network, or no capabilities, gives null rather than false, so
                        // "unknown" stays distinct from "no VPN".
                        if (activeNetwork != null) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            if (networkCapabilities != null) {
                                // Transport 4 is NetworkCapabilities.TRANSPORT_VPN.
                                vpnPresent = networkCapabilities.hasTransport(4);
                            } else {
                                vpnPresent = null;
                            }
                        } else {
                            vpnPresent = null;
                        }
                    } catch (Throwable th) {
                        vpnPresent = h1_2.a(th);
                    }
                } else {
                    vpnPresent = null;
                }
                linkedHashMap.put("network_vpn_present", vpnPresent instanceof K3.c ? null : vpnPresent);
                Object networkType;
                if (connectivityManager != null) {
                    try {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            if (networkCapabilities != null) {
                                // Transports 1, 0 and 3 are wifi, cellular and ethernet. The first
                                // match wins, so a network with both wifi and cellular counts as
                                // wifi, and anything else is "other".
                                if (networkCapabilities.hasTransport(1)) {
                                    networkType = "wifi";
                                } else if (networkCapabilities.hasTransport(0)) {
                                    networkType = "cellular";
                                } else if (networkCapabilities.hasTransport(3)) {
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
                        networkType = h1_2.a(th);
                    }
                } else {
                    networkType = null;
                }
                linkedHashMap.put("network_type", networkType instanceof K3.c ? null : networkType);
                return linkedHashMap;
            }
            case 1: {
                O3.a_2 coroutineSingletons = O3.a_2.COROUTINE_SUSPENDED;
                h1_2.b(obj);
                ServiceRegistry serviceRegistry = ServiceRegistry.INSTANCE;
                DiagnosticSink diagnosticSinkCurrent = ServiceRegistry.current();
                // With no current sink, null is returned instead of unit, so the caller can tell
                // that nothing was registered.
                if (diagnosticSinkCurrent != null) {
                    diagnosticSinkCurrent.register(new DiagnosticProbe(11));
                    result = unit;
                }
                return result;
            }
            case 2: {
                O3.a_2 coroutineSingletons = O3.a_2.COROUTINE_SUSPENDED;
                h1_2.b(obj);
                ServiceRegistry serviceRegistry = ServiceRegistry.INSTANCE;
                // An existing registry is left in place, so repeated runs initialise it at most
                // once each while it is unset.
                if (ServiceRegistry.instance == null) {
                    ServiceRegistry.init();
                }
                return unit;
            }
            case 3: {
                O3.a_2 coroutineSingletons = O3.a_2.COROUTINE_SUSPENDED;
                h1_2.b(obj);
                VpnPlugin.instance.getClass();
                AtomicBoolean callbackRegistered = VpnPlugin.callbackRegistered;
                // compareAndSet lets only one run register the callback until the flag is cleared
                // again.
                if (callbackRegistered.compareAndSet(false, true)) {
                    try {
                        // The state map is cleared before registering so the callback starts from
                        // an empty map.
                        VpnPlugin.networkStates.clear();
                        ConnectivityManager connectivityManager = VpnPlugin.connectivityManager();
                        if (connectivityManager != null) {
                            connectivityManager.registerNetworkCallback(VpnPlugin.networkRequest, VpnPlugin.networkCallback);
                            result = unit;
                        }
                    } catch (Throwable th) {
                        result = h1_2.a(th);
                    }
                    Throwable failure = K3.d_2.a(result);
                    if (failure != null) {
                        // The flag is reset on failure so a later run can retry. The failure is
                        // logged, not thrown.
                        callbackRegistered.set(false);
                        Logger.error("Failed to register network callback: ", failure.getMessage(), "VpnPlugin");
                    }
                }
                // Returns unit whether registration happened, was skipped or failed.
                return unit;
            }
            default: {
                O3.a_2 coroutineSingletons = O3.a_2.COROUTINE_SUSPENDED;
                // Job 4 has no work and only returns unit.
                h1_2.b(obj);
                return unit;
            }
        }
    }
}
