/*
 * Caches two things behind the storage's own lock: the installed package list, loaded by
 * loadPackages until a forced refresh, and the default icon's PNG, made once by defaultIcon.
 * Per-package icons sit in icons, a concurrent map that FetchPackageBytes reads and fills without
 * that lock. png turns any Drawable into PNG bytes and serves both icon paths.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.Continuation;

/** The plugin's store of installed packages and their icons as PNG bytes. */
public final class AppStorage {
    final Context context;
    /** Icon bytes already made, by package name. */
    final Map<String, byte[]> icons = new ConcurrentHashMap<>();
    private List<Map<String, Object>> packages;
    private byte[] defaultIcon;

    public AppStorage(Context context) {
        this.context = context;
    }

    /** The installed packages, each a map of packageName and label; forceRefresh loads them again. It answers at once. */
    public static Object loadPackages(AppStorage storage, boolean forceRefresh, Continuation continuation) {
        // Locking on the storage makes concurrent callers wait for a single load, and defaultIcon
        // holds the same lock, so the two never run at once. The list is returned directly,
        // without suspending.
        synchronized (storage) {
            if (forceRefresh || storage.packages == null) {
                PackageManager packageManager = storage.context.getPackageManager();
                List<Map<String, Object>> packages = new ArrayList<>();
                // Flag 0 asks for no extra package details; each entry keeps only packageName and
                // the loaded label, for example packageName test.one with label One.
                for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("packageName", info.packageName);
                    item.put("label", info.applicationInfo.loadLabel(packageManager).toString());
                    packages.add(item);
                }
                // The new list replaces the old one whole, so a refresh also drops packages that
                // are no longer installed.
                storage.packages = packages;
            }
            return storage.packages;
        }
    }

    /** PNG bytes of the system's default app icon, made once. */
    public static byte[] defaultIcon(AppStorage storage) {
        synchronized (storage) {
            if (storage.defaultIcon == null) {
                storage.defaultIcon = png(storage.context.getPackageManager().getDefaultActivityIcon());
            }
            return storage.defaultIcon;
        }
    }

    static byte[] png(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so Math.max turns a -1 width or height into 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable is scaled to the bitmap before it is
        // drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
