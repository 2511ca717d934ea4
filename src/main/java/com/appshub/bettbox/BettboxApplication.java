/*
 * Starts the app: publishes instance, builds the plugin and runs three start-up jobs in a fixed
 * order.
 */
package com.appshub.bettbox;

import android.app.Application;

import app.support.AppStorage;
import app.support.DeviceDiagnostics;
import app.support.VpnPlugin;

/** The application: sets instance and runs the start-up jobs. */
public class BettboxApplication extends Application {
    public static BettboxApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because AppContextProvider.get and the jobs below read it.
        instance = this;
        VpnPlugin.instance = new VpnPlugin(new AppStorage(this));
        // Initialise ServiceRegistry, register the device-report probe with its sink, then
        // register the VPN network callback, each at once on this thread.
        VpnPlugin.launch(new DeviceDiagnostics(2, null, 2));
        // Must come after job 2, because without a sink the probe is not registered, as
        // probeIsNotRegisteredWithoutSink shows.
        VpnPlugin.launch(new DeviceDiagnostics(2, null, 1));
        VpnPlugin.launch(new DeviceDiagnostics(2, null, 3));
    }
}
