/*
 * Covers both ways of signing in. One is the Google button, whose activity result is fed in by
 * hand and followed by a backend lookup. The other is the developer form, whose credentials the
 * backend checks. A successful sign-in stores ids or the username in the "data" preferences and
 * starts the main screen. A cancelled result, a wrong or empty field, or an unanswered lookup must
 * store nothing and start no screen of the app. The policy links and the menu entry that opens the
 * developer form are checked too.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Fails the test at once if the button did not start an activity for a result, so callers
     * always get a request to answer.
     */
    private static ShadowActivity.IntentForResult pressGoogleButton(SignInActivity activity) {
        activity.findViewById(R.id.signInButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        return request;
    }

    @Test
    public void googleAccountIsLookedUpAndOpensMainScreen() throws Exception {
        TestBackend.get();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ShadowActivity.IntentForResult request = pressGoogleButton(activity);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, GoogleSignIn.signInResult("ada@example.com"));
        TestBackend.settle();

        // The stored providerId must be the Google account's own id, while userId comes from the
        // backend lookup and is only checked to exist.
        String providerId = GoogleSignIn.getLastSignedInAccount(activity).getId();
        assertEquals(providerId, prefs().getString("providerId", null));
        assertNotNull(prefs().getString("userId", null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The static client outlives this screen, so it holds the application, not the activity.
        assertSame(RuntimeEnvironment.getApplication(), ((app.listeners.ApiAuthenticator) SignInActivity.apiClient.authenticator()).context);
    }

    @Test
    public void cancelledGoogleSignInStoresNothing() throws Exception {
        TestBackend.get();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ShadowActivity.IntentForResult request = pressGoogleButton(activity);

        // A cancelled result carries no data, so null is passed as the result intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        TestBackend.settle();

        assertNull(prefs().getString("userId", null));
        assertEquals("Sign in failed.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the form and presses login. Settling lets the backend's answer arrive before the
     * caller checks preferences or started screens.
     */
    private static SignInDeveloperActivity developerLogin(String username, String password) throws Exception {
        SignInDeveloperActivity activity = Robolectric.buildActivity(SignInDeveloperActivity.class).setup().get();
        activity.usernameInput.setText(username);
        activity.passwordInput.setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        TestBackend.settle();
        return activity;
    }

    @Test
    public void developerAccountIsCheckedByTheBackend() throws Exception {
        TestBackend.get().addDeveloper("tester", "secret");
        developerLogin("tester", "secret");

        // The password goes in the POST body, never in the URL that servers and proxies log.
        okhttp3.mockwebserver.RecordedRequest auth;
        // Skips earlier requests until the auth call turns up. takeRequest returns null after a
        // second without one, which would fail the test on the path check.
        do {
            auth = TestBackend.get().takeRequest(1, java.util.concurrent.TimeUnit.SECONDS);
        } while (!auth.getPath().startsWith("/production/api/auth"));
        assertEquals("POST /production/api/auth", auth.getMethod() + " " + auth.getPath());
        assertEquals("username=tester&password=secret", auth.getBody().readUtf8());
        assertEquals("tester", prefs().getString("username", null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void developerLoginRefusesWrongPasswordAndEmptyFields() throws Exception {
        TestBackend.get().addDeveloper("tester", "secret");
        developerLogin("tester", "wrong");
        assertNull(prefs().getString("username", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        developerLogin("", "secret");
        assertEquals("Username and Password must be filled out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenPrivacyAndTermsAndMenuOpensDeveloperSignIn() throws Exception {
        TestBackend.get();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TextView terms = activity.findViewById(R.id.terms_text_view);
        // The terms text holds clickable spans with the privacy link first and the terms link
        // second, which the indexes below rely on.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        assertEquals("Privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        links[1].onClick(terms);
        assertEquals("TOS", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));

        com.google.android.material.appbar.MaterialToolbar toolbar = activity.findViewById(R.id.devSignInToolbar);
        // Runs the toolbar menu's developer item as a tap would. It opens the developer form for a
        // result.
        toolbar.getMenu().performIdentifierAction(R.id.developerSignIn, 0);
        assertEquals(SignInDeveloperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void unansweredLookupKeepsTheUserSignedOut() throws Exception {
        // The backend is stopped after the button press and before the result arrives, so the
        // lookup that follows gets no answer.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ShadowActivity.IntentForResult request = pressGoogleButton(activity);
        TestBackend.stop();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, GoogleSignIn.signInResult("bob@example.com"));
        TestBackend.settle();

        assertNull(prefs().getString("userId", null));
        Intent started;
        // Starts that name no component may occur, but none may open a screen of the app.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
        // Only that some toast appeared is checked, not its wording.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
