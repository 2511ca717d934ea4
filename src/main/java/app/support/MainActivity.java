/*
 * Records the newest activity in the plugin, which getClipboardImage uses for the clipboard and
 * its content resolver; VpnPlugin.instance must already exist when this runs.
 */
package app.support;

import android.app.Activity;
import android.os.Bundle;

/** The launcher activity that hosts the Flutter engine; it hands itself to the plugin. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnPlugin.instance.activity = this;
    }
}
