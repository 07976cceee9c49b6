package store.dynamicapps.aimaven;

import android.content.Context;

import backend.BackendServer;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The stand-in backend, started once for all tests, and the device-side steps tests share. */
final class TestBackend {

    /**
     * Shared by every test in the run and null only before the first get() or after stop(); get()
     * and stop() are synchronized on the class to guard it.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /**
     * Starts the backend if needed. The app's static HTTP clients keep the context (and stored
     * login) of the test that made them, so they are dropped here, as a new process has none.
     */
    static synchronized BackendServer get() throws IOException {
        ChatFragment.httpClient = null;
        SavedFragment.apiClient = null;
        SignInActivity.apiClient = null;
        SettingsActivity.apiClient = null;
        DataControlsActivity.apiClient = null;
        ManageSubscriptionActivity.apiClient = null;
        BuyCreditDialogFragment.apiClient = null;
        SubscriptionActivity.apiClient = null;
        app.listeners.ApiClient.httpClient = null;
        if (server == null) {
            server = BackendServer.start();
        }
        return server;
    }

    /** Stores a developer login as SignInDeveloperActivity does, with the account on the backend. */
    static void signInDeveloper(String username, String password) throws IOException {
        get().addDeveloper(username, password);
        // commit() writes before returning, so an activity built right after reads this login.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
    }

    /** Stops the backend, so the app's calls get no answer; the next get() starts a new one. */
    static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /**
     * Lets the app's background calls answer and their results reach the main thread: at least
     * 1.5 s, and on a slow machine on until the backend has heard nothing for a second (10 s at most).
     */
    static void settle() throws InterruptedException {
        // Starts at -1 so the first reading starts the quiet run rather than extending it.
        int seen = -1;
        int quiet = 0;
        // Each pass is 50 ms: 30 passes give the 1.5 s floor, 20 unchanged counts the 1 s of
        // quiet, 200 passes the 10 s cap.
        for (int i = 0; i < 200 && (i < 30 || quiet < 20); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // With the backend stopped the count stays 0, so the loop ends after the 1.5 s floor.
            int count = server == null ? 0 : server.receivedCount();
            quiet = count == seen ? quiet + 1 : 0;
            seen = count;
        }
        // Runs anything posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }
}
