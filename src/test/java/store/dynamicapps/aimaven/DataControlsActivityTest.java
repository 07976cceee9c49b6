/*
 * Robolectric tests for the data-controls screen's two confirmed actions, clearing chat history
 * and deleting the account, run against the test backend. Each test signs in and opens the screen
 * through open(), which drains the requests made while the screen starts. It then taps a row and
 * confirms through tapAndConfirm(). backendGot() reports whether a matching request with
 * credentials reached the backend since the last drain. The screen's toasts, dialogs, stored
 * preferences and finishing state are then checked, with freshProcess() clearing the static client
 * before each test.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import backend.BackendServer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataControlsActivityTest {

    /**
     * Runs before every test, so each screen builds its client anew instead of reusing one stored
     * by an earlier test.
     */
    @Before
    public void freshProcess() {
        // The screen's client is static; a new app process starts without it.
        DataControlsActivity.apiClient = null;
    }

    /** Whether the backend got this request with credentials since the last call. */
    private static boolean backendGot(String method, String path) throws Exception {
        boolean seen = false;
        RecordedRequest request;
        // Takes requests until none arrives within 200 ms, so every call empties the queue and
        // costs at least 200 ms; a match is kept with |= rather than returned early so the drain
        // still finishes.
        while ((request = TestBackend.get().takeRequest(200, TimeUnit.MILLISECONDS)) != null) {
            // Example: a GET to another path followed by DELETE /production/api/chats carrying an
            // Authorization header leaves seen true; the same DELETE without the header leaves it
            // false.
            seen |= method.equals(request.getMethod()) && path.equals(request.getPath())
                    && request.getHeader("Authorization") != null;
        }
        return seen;
    }

    private static DataControlsActivity open() throws Exception {
        DataControlsActivity activity = Robolectric.buildActivity(DataControlsActivity.class).setup().get();
        // An empty method never matches, so this call only discards the requests the screen made
        // while starting, leaving later checks to see just those a tap causes.
        backendGot("", "");
        return activity;
    }

    /** Taps the row, checks that it asks first, then presses its positive button. */
    private static void tapAndConfirm(DataControlsActivity activity, int row) throws Exception {
        activity.findViewById(row).performClick();
        // The confirmation must be the latest dialog; the cast throws if the latest one is not an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing before pressing it proves the row asks first instead of
        // acting on the tap.
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles after confirming, so callers assert once the confirmed action and its answer
        // have been handled.
        TestBackend.settle();
    }

    private static String dialogText() {
        // Reads the message view of whichever dialog was shown last, so it must be called while
        // the screen's result dialog is the latest one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.infoText)).getText().toString();
    }

    @Test
    public void clearChatHistoryAsksThenDeletesChats() throws Exception {
        TestBackend.signInDeveloper("cleardev", "secret");
        DataControlsActivity activity = open();
        tapAndConfirm(activity, R.id.clearChatHistoryLayout);

        // Only a DELETE with credentials counts, and the startup requests were already drained by
        // open().
        assertTrue(backendGot("DELETE", "/production/api/chats"));
        assertEquals("Your chat history has been cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatsClearedAfterTheScreenIsGoneShowNothing() throws Exception {
        TestBackend.signInDeveloper("clearleft", "secret");
        // Kept as a controller rather than an activity so the test can later drive the screen
        // through pause, stop and destroy.
        ActivityController<DataControlsActivity> controller = Robolectric.buildActivity(DataControlsActivity.class).setup();
        backendGot("", "");
        BackendServer backend = TestBackend.get();
        // Counts requests before the tap so the loop below can tell when the DELETE has been sent.
        int received = backend.receivedCount();
        controller.get().findViewById(R.id.clearChatHistoryLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tasks run one at a time only until the request leaves, so that however quick the answer,
        // its toast is not run here.
        for (int i = 0; i < 500 && backend.receivedCount() == received; i++) {
            ShadowLooper.shadowMainLooper().runOneTask();
            Thread.sleep(10);
        }
        // The answer's toast is posted while the screen is there and runs after it is destroyed.
        Thread.sleep(1500);
        // The pause, stop and destroy callbacks run in that order, as they would when the user
        // leaves the screen.
        controller.pause().stop().destroy();
        TestBackend.settle();

        assertTrue(backendGot("DELETE", "/production/api/chats"));
        // The request was still made, but no toast may appear from a screen that no longer exists.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleAccountIsDeletedSaysByeAndCloses() throws Exception {
        SettingsActivityTest.signInGoogle("ada.deleted@example.com");
        DataControlsActivity activity = open();
        tapAndConfirm(activity, R.id.deleteAccountLayout);

        assertTrue(backendGot("DELETE", "/production/api/user"));
        // Success is reported in a dialog that must be acknowledged before the sign-out steps
        // below are checked.
        assertEquals("Your account has been deleted.", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        // Pressing the dialog's button clears both stored ids, shows the farewell toast and
        // finishes the screen.
        assertNull(SettingsActivityTest.prefs().getString("userId", null));
        assertNull(SettingsActivityTest.prefs().getString("providerId", null));
        assertEquals("Bye!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testerAccountIsRefusedDeletion() throws Exception {
        TestBackend.signInDeveloper("deldev", "secret");
        DataControlsActivity activity = open();
        tapAndConfirm(activity, R.id.deleteAccountLayout);

        // The confirmation is still asked for; the refusal comes only after it is accepted.
        assertEquals("Tester Account - Delete disabled", ShadowToast.getTextOfLatestToast());
        // No DELETE reaches the backend and the stored username stays, so the account is untouched
        // both remotely and locally.
        assertFalse(backendGot("DELETE", "/production/api/user"));
        assertEquals("deldev", SettingsActivityTest.prefs().getString("username", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedOrUnansweredDeletesShowErrors() throws Exception {
        // The Google session is gone, so the backend refuses: the app's error dialog, ids kept.
        SettingsActivityTest.signInGoogle("ada.refused@example.com");
        // Only the Google client is signed out; the app's stored ids remain, as the check below
        // confirms.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        DataControlsActivity activity = open();
        tapAndConfirm(activity, R.id.deleteAccountLayout);
        assertTrue(dialogText().startsWith("Error: Unable to delete your account"));
        // A refused delete must not sign the user out locally.
        assertNotNull(SettingsActivityTest.prefs().getString("userId", null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // No answer at all: the failure toasts, and the screen stays.
        TestBackend.stop();
        // The backend stays stopped for both taps; each action must fail with its own toast.
        try {
            tapAndConfirm(activity, R.id.deleteAccountLayout);
            assertEquals("Failed to delete account", ShadowToast.getTextOfLatestToast());
            tapAndConfirm(activity, R.id.clearChatHistoryLayout);
            assertEquals("Error: We couldn't delete your chat history. Please try again later.", ShadowToast.getTextOfLatestToast());
            assertNotNull(SettingsActivityTest.prefs().getString("userId", null));
            assertFalse(activity.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the stop() above is always followed by another
            // get() before later tests run.
            TestBackend.get();
        }
    }
}
