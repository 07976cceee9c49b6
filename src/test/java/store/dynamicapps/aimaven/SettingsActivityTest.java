/*
 * Tests the settings screen with a developer or Google account signed in. It covers how the
 * account name is masked, how the plan row reads, where each row leads, signing out, the
 * upgradeNow shortcut, and closing when the Google session or the backend is lost. Google accounts
 * are signed in through the real sign-in screen by signInGoogle. Each screen is opened through
 * openSettings, which settles the backend before returning.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void freshProcess() {
        // The screen's client is static; a new app process starts without it.
        SettingsActivity.apiClient = null;
    }

    /**
     * This is the same "data" preferences file that the sign-in flow writes userId and providerId
     * into.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Signs a Google account in through the sign-in screen, as SignInTest does; returns its id. */
    static String signInGoogle(String email) throws Exception {
        TestBackend.get();
        // Its static client keeps the context of the test that made it; each test starts without one.
        SignInActivity.apiClient = null;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signInButton).performClick();
        // Pressing the button starts the Google sign-in activity for a result. That request is
        // captured and answered with a successful result for the given email, as returning from
        // the account picker would.
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, GoogleSignIn.signInResult(email));
        TestBackend.settle();
        // Clears the starts made by sign-in, such as the main screen, so next() in a test sees
        // only what settings starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SignInActivity.apiClient = null;
        // The returned id is the Google account id, which the tests also use as the backend's user
        // key when adding products.
        return GoogleSignIn.getLastSignedInAccount(signIn).getId();
    }

    private static SettingsActivity openSettings(Intent intent) throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestBackend.settle();
        return activity;
    }

    /**
     * Takes the next activity started anywhere in the application. It throws if nothing was
     * started, so each call must follow an action that starts one.
     */
    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void googleAccountIsShownMaskedAndPlanRowSaysManagePurchases() throws Exception {
        String id = signInGoogle("grace.hopper@example.com");
        TestBackend.get().addProduct(id, "{\"subscriptionId\":\"standard_plan\"}");
        SettingsActivity activity = openSettings(null);

        // Names are masked to their first two and last two characters with three asterisks
        // between, as "settingsdev" becomes "se***ev" below.
        assertEquals("gr***er", activity.usernameTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.userInfoLayout.getVisibility());
        // Owning standard_plan turns the plan row into "Manage purchases" and hides the free-plan
        // row. The overlay is hidden by the time these checks run.
        assertEquals("Manage purchases", activity.subscriptionLabel.getText().toString());
        assertEquals(View.GONE, activity.freePlanLayout.getVisibility());
        assertEquals(View.GONE, activity.overlayView.getVisibility());
    }

    @Test
    public void developerAccountIsShownAndPlanRowSaysFreePlan() throws Exception {
        TestBackend.signInDeveloper("settingsdev", "secret");
        SettingsActivity activity = openSettings(null);

        assertEquals("se***ev", activity.usernameTextView.getText().toString());
        assertEquals("Free plan", activity.subscriptionLabel.getText().toString());
        assertEquals(View.VISIBLE, activity.freePlanLayout.getVisibility());
    }

    @Test
    public void rowsOpenTheirScreensAndHelpDeskDialog() throws Exception {
        TestBackend.signInDeveloper("rowsdev", "secret");
        SettingsActivity activity = openSettings(null);

        activity.findViewById(R.id.dataControlsLayout).performClick();
        assertEquals(DataControlsActivity.class.getName(), next());
        activity.findViewById(R.id.subscriptionLayout).performClick();
        assertEquals(SubscriptionActivity.class.getName(), next());
        activity.findViewById(R.id.freePlanLayout).performClick();
        assertEquals(FreePlanSubscription.class.getName(), next());
        activity.findViewById(R.id.termsLayout).performClick();
        // The terms and privacy rows open the same policy screen, told apart only by the "type"
        // extra.
        assertEquals("TOS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("type"));
        activity.findViewById(R.id.privacyLayout).performClick();
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyAndTOS.class.getName(), privacy.getComponent().getClassName());
        assertEquals("Privacy", privacy.getStringExtra("type"));

        activity.findViewById(R.id.helpLayout).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help-desk view having a parent shows that it was placed in the dialog.
        assertNotNull(activity.helpDeskView.getParent());
    }

    @Test
    public void googleSignOutForgetsTheAccountAndCloses() throws Exception {
        signInGoogle("grace.hopper@example.com");
        SettingsActivity activity = openSettings(null);

        activity.signOutButton.performClick();
        TestBackend.settle();

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(prefs().getString("userId", null));
        assertNull(prefs().getString("providerId", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeNowGoesOnToSubscription() throws Exception {
        TestBackend.signInDeveloper("upgradedev", "secret");
        // With upgradeNow set, the screen goes straight on to the plans screen without any row
        // being tapped.
        openSettings(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("upgradeNow", true));

        assertEquals(SubscriptionActivity.class.getName(), next());
    }

    @Test
    public void lostGoogleSessionOrBackendClosesSettings() throws Exception {
        // Stored ids but no Google account left on the device: ids removed, screen closed.
        signInGoogle("grace.hopper@example.com");
        // Signing the Google client out leaves the stored ids behind, so opening settings finds
        // ids with no account on the device.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(),
                com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        SettingsActivity activity = openSettings(null);
        assertNull(prefs().getString("userId", null));
        assertTrue(activity.isFinishing());

        // The plan request gets no answer: "error" and the screen closes.
        TestBackend.signInDeveloper("offlinedev", "secret");
        // Stopping the backend leaves the plan request unanswered. The finally block calls get()
        // again so later tests find the backend running.
        TestBackend.stop();
        try {
            activity = openSettings(null);
            assertEquals("error", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            TestBackend.get();
        }
    }
}
