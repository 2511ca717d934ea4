/*
 * Throws NullPointerException when called before the application's onCreate has set
 * BettboxApplication.instance.
 */
package common;

import android.content.Context;

import com.appshub.bettbox.BettboxApplication;

public final class AppContextProvider {
    private AppContextProvider() {
    }

    /** The application context. */
    public static Context get() {
        return BettboxApplication.instance.getApplicationContext();
    }
}
