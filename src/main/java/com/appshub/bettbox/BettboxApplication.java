package com.appshub.bettbox;

import android.app.Application;

import app.support.AppStorage;
import app.support.DeviceDiagnostics;
import app.support.VpnPlugin;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/** The application: sets instance and runs the start-up jobs. */
public class BettboxApplication extends Application {
    public static BettboxApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VpnPlugin.instance = new VpnPlugin(new AppStorage(this));
        // Initialise ServiceRegistry, register the device-report probe with its sink, then
        // register the VPN network callback, each at once on this thread.
        for (int job : new int[] {2, 1, 3}) {
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT, new DeviceDiagnostics(2, null, job));
        }
    }
}
