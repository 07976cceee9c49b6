/*
 * Robolectric tests for the free-plan screen, which on opening consults the backend and then
 * either shows the user's credit usage or closes. open() builds the screen through its full
 * start-up and settles, so assertions see the state after the backend's answer. A free developer
 * account sees zero usage. An owned product closes the screen, and a refused or unanswered request
 * toasts and closes.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreePlanSubscriptionTest {

    private static FreePlanSubscription open() throws Exception {
        FreePlanSubscription activity = Robolectric.buildActivity(FreePlanSubscription.class).setup().get();
        // Settling here lets the backend's answer reach the screen before any caller checks usage
        // or finishing.
        TestBackend.settle();
        return activity;
    }

    @Test
    public void freeUserSeesCreditUsage() throws Exception {
        TestBackend.signInDeveloper("freedev", "secret");
        FreePlanSubscription activity = open();

        // Zero usage reads 0.00 against 100% with an empty bar, and the overlay stays hidden.
        assertEquals("0.00 / 100%", activity.usageIndicatorText.getText().toString());
        assertEquals(0, activity.usageIndicator.getProgress());
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void owningAProductCloses() throws Exception {
        TestBackend.signInDeveloper("paiddev", "secret");
        // Owning the premium_lifetime sku is enough for the screen to close during start-up.
        TestBackend.get().addProduct("paiddev", "{\"sku\":\"premium_lifetime\"}");

        assertTrue(open().isFinishing());
    }

    @Test
    public void refusedOrUnansweredRequestToastsAndCloses() throws Exception {
        // The Google session is gone, so the backend refuses the request.
        SettingsActivityTest.signInGoogle("free.refused@example.com");
        // Only the Google session is ended, so the app still sends a request that the backend then
        // refuses.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        FreePlanSubscription activity = open();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Reset so the second check cannot pass on the toast left by the first case.
        ShadowToast.reset();
        TestBackend.signInDeveloper("nobodydev", "secret");
        TestBackend.stop();
        try {
            activity = open();
            assertEquals("error", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the stop() above is always followed by another
            // get().
            TestBackend.get();
        }
    }
}
