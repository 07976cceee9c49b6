/*
 * Static one-line wrappers around platform calls that take typed flag or class arguments: flag
 * objects, a cast to OnBackInvokedCallback, typed parcelable lookups and back-callback
 * registration.
 */
package androidx.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class r_2 {
    public static PackageManager.ApplicationInfoFlags c() {
        return PackageManager.ApplicationInfoFlags.of(128L);
    }

    public static PackageManager.PackageInfoFlags d() {
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static OnBackInvokedCallback f(Object obj) {
        return (OnBackInvokedCallback) obj;
    }

    public static Object k(Intent intent) {
        // Returns null when the intent carries no extra under this key.
        return intent.getParcelableExtra("ClientCallbackMessenger", Messenger.class);
    }

    public static Object l(Bundle bundle) {
        // The same typed lookup, done on a Bundle and asking for a PendingIntent.
        return bundle.getParcelable("dialog.intent", PendingIntent.class);
    }

    public static void p(OnBackInvokedDispatcher onBackInvokedDispatcher, compat.BackCallback callback) {
        // Registered with overlay priority
        onBackInvokedDispatcher.registerOnBackInvokedCallback(1000000, callback);
    }
}
