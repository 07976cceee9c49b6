/*
 * Drives the plan, purchase and credit screens for a signed-in developer whose owned products the
 * test backend holds. It then reads back the billing flows the billing client recorded. Each test
 * seeds ownership through addProduct, opens a screen the way the user would, and calls settle
 * after every action so backend answers and delayed redraws land. It then checks prices, button
 * labels, visibility, and the product, offer token and account id of the last launched flow.
 * resetBilling clears the recorded flows and purchases before each test, since they are reached
 * through static calls and would otherwise carry over between tests.
 */
package store.dynamicapps.aimaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Signs a developer in and stores the user id, as the sign-in screen does. */
    private static void signIn(String username) throws Exception {
        // The user id is set directly to "user-" plus the username, so tests can predict the
        // account id a billing flow carries, such as "user-new-user".
        TestBackend.signInDeveloper(username, "secret");
        prefs().edit().putString("userId", "user-" + username).commit();
    }

    /** Lets the backend and the billing stand-in answer, and the screens' delayed redraws run. */
    private static void settle() throws InterruptedException {
        // Settling on both sides of a one-second idle of the main looper lets requests made by
        // delayed main-thread tasks be answered too.
        TestBackend.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestBackend.settle();
    }

    private static BillingFlowParams lastFlow() {
        // Fails if no flow was launched; otherwise the newest flow is the last one in the list.
        assertFalse(BillingClient.launchedFlows().isEmpty());
        return BillingClient.launchedFlows().get(BillingClient.launchedFlows().size() - 1);
    }

    private static String product(BillingFlowParams flow) {
        // Only the first product of the flow is read.
        return flow.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
    }

    private static String offerToken(BillingFlowParams flow) {
        return flow.getProductDetailsParamsList().get(0).getOfferToken();
    }

    /** Presses Accept on the store information dialog that is showing. */
    private static void accept() throws InterruptedException {
        // Purchases from the plan screens, and the manage-purchases button, first show this
        // dialog. The flow or store page starts only after Accept, and settle lets what follows
        // arrive.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Uses up credits as chatting does: each request answered on the backend's socket takes 5%. */
    private static void useCredits(String username, int requests) throws Exception {
        // The socket token is the Base64 of the username and the Base64 of the password "secret",
        // joined by a colon. "secret" is the password signIn gives every developer.
        Base64.Encoder base64 = Base64.getEncoder();
        String token = base64.encodeToString(username.getBytes(StandardCharsets.UTF_8)) + ":"
                + base64.encodeToString("secret".getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder().url("wss://api.backend.example/production/")
                .header("Authorization", "Bearer " + token).build();
        // The latch counts one per request, so the await below passes only once every request has
        // been answered with a stop frame.
        CountDownLatch answered = new CountDownLatch(requests);
        OkHttpClient client = new OkHttpClient();
        for (int i = 0; i < requests; i++) {
            // One socket per request, as the app opens them; the backend closes it after "stop".
            client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String frame) {
                    // Other frames of an answer are ignored; only the frame whose status is stop
                    // marks a request as done.
                    if (frame.contains("\"status\":\"stop\"")) {
                        answered.countDown();
                    }
                }
            }).send("{\"action\":\"routeEC2\",\"type\":10,\"message\":\"hi\"}");
        }
        // Twenty seconds bounds the wait, so a backend that never answers fails the test instead
        // of hanging it.
        assertTrue(answered.await(20, TimeUnit.SECONDS));
    }

    private static SubscribeDialogFragment chatTabDialog(MainActivity activity) {
        // Returns null once the dialog has been dismissed, which the close test relies on.
        return (SubscribeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("subscribe_dialog");
    }

    private static SubscriptionActivity plansFromSettings() throws InterruptedException {
        // Opening the plans through the settings row also checks that the row starts the plan
        // screen. The started intent is then used to build that screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.subscriptionLayout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        settle();
        return plans;
    }

    private static ManageSubscriptionActivity manageScreen() throws InterruptedException {
        ManageSubscriptionActivity manage = Robolectric.buildActivity(ManageSubscriptionActivity.class).setup().get();
        settle();
        return manage;
    }

    private static BuyCreditDialogFragment creditDialog(ManageSubscriptionActivity manage) {
        return (BuyCreditDialogFragment) manage.getSupportFragmentManager().findFragmentByTag("manage_subscription");
    }

    @Before
    public void resetBilling() {
        BillingClient.launchedFlows().clear();
        BillingClient.clearPurchases();
    }

    @Test
    public void chatTabOffersPlansToFreeUserAndPurchaseEndsUnpaid() throws Exception {
        signIn("free-user");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        // A free user sees the subscribe dialog on the chat tab without tapping anything, and its
        // overlay is hidden by the time the prices are checked.
        SubscribeDialogFragment dialog = chatTabDialog(activity);
        assertNotNull(dialog);
        assertEquals(View.GONE, dialog.overlayView.getVisibility());
        // Standard weekly is selected first, and a user who never bought anything gets the
        // three-day trial line before the weekly price.
        assertEquals("Try 3 Days Free\nThen $4.99 / week", text(dialog.weeklyPrice));
        assertEquals("$49.99", text(dialog.lifetimePrice));

        // Switching tier changes both prices, and choosing a term changes the button label to name
        // the tier and term.
        dialog.premiumButton.performClick();
        assertEquals("$9.99 / week", text(dialog.weeklyPrice));
        assertEquals("$99.99", text(dialog.lifetimePrice));
        dialog.lifetimeOptionLayout.performClick();
        assertEquals("Get Premium Lifetime Access", text(dialog.subscribeButton));

        dialog.standardButton.performClick();
        dialog.weeklyOptionLayout.performClick();
        assertEquals("Subscribe to Standard Weekly", text(dialog.subscribeButton));
        dialog.subscribeButton.performClick();
        accept();

        BillingFlowParams flow = lastFlow();
        assertEquals("standard_plan", product(flow));
        // A new user's standard weekly purchase uses the free-trial offer token, and the flow
        // carries the stored user id as its account id.
        assertEquals("standard-plan-free-trial-token", offerToken(flow));
        assertEquals(prefs().getString("userId", null), flow.getObfuscatedAccountId());
        // Unpaid: the dialog stays open for another choice.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void subscribeDialogLinksCreditsInfoAndCloseCycleTheCounter() throws Exception {
        signIn("link-user");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        SubscribeDialogFragment dialog = chatTabDialog(activity);
        View view = dialog.getView();

        view.findViewById(R.id.termsOfUse).performClick();
        assertEquals("TOS", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
        view.findViewById(R.id.privacyPolicy).performClick();
        assertEquals("Privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));

        view.findViewById(R.id.buy_more_credits_info_button).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(info.findViewById(R.id.keyInfoTwo)).startsWith("• Lifetime Access (Standard/Premium)"));
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The close control is the toolbar's navigation icon, an ImageButton child, so every
        // ImageButton child is clicked instead of looking the control up by id.
        ViewGroup toolbar = view.findViewById(R.id.subscriptionToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
        assertNull(chatTabDialog(activity));
        // The default of -1 makes a counter that was never written fail instead of passing.
        assertEquals(1, prefs().getInt("chatFragmentCounter", -1));
    }

    @Test
    public void trialIsOfferedOnlyToNewUsers() throws Exception {
        // A free user who has bought before (here, only credit) gets the base plan, not the trial.
        signIn("returning-user");
        // A single credit purchase is enough to count as having bought before.
        TestBackend.get().addProduct("returning-user", "{\"sku\":\"standard_subscription_credit\"}");
        MainActivity returning = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        SubscribeDialogFragment dialog = chatTabDialog(returning);
        assertEquals("$4.99 / week", text(dialog.weeklyPrice));
        dialog.subscribeButton.performClick();
        accept();
        assertEquals("standard-base-plan-token", offerToken(lastFlow()));
    }

    @Test
    public void settingsPlansScreenButtonFollowsOwnedPlan() throws Exception {
        signIn("standard-owner");
        TestBackend.get().addProduct("standard-owner", "{\"subscriptionId\":\"standard_plan\"}");
        SubscriptionActivity plans = plansFromSettings();

        assertEquals(View.GONE, plans.overlayView.getVisibility());
        assertEquals("$4.99 / week", text(plans.weeklyPrice));
        assertEquals("$49.99", text(plans.lifetimePrice));
        assertEquals("Manage Subscription", text(plans.subscribeButton));
        plans.premiumButton.performClick();
        assertEquals("$9.99 / week", text(plans.weeklyPrice));
        assertEquals("Upgrade Subscription to Premium Weekly", text(plans.subscribeButton));

        // Back on the owned standard tier, the button leads to the manage screen instead of a
        // purchase.
        plans.standardButton.performClick();
        plans.subscribeButton.performClick();
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(ManageSubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void freeUserBuysTrialOrLifetimeFromPlansScreen() throws Exception {
        signIn("new-user");
        SubscriptionActivity plans = plansFromSettings();
        assertEquals("Subscribe to Standard Weekly", text(plans.subscribeButton));
        assertEquals("Try 3 Days Free\nThen $4.99 / week", text(plans.weeklyPrice));
        // The subscribe button works straight away with the default standard weekly choice.
        plans.subscribeButton.performClick();
        accept();
        assertEquals("standard-plan-free-trial-token", offerToken(lastFlow()));

        plans.lifetimeButton.performClick();
        assertEquals("Get Standard Lifetime Access", text(plans.subscribeButton));
        plans.subscribeButton.performClick();
        accept();
        BillingFlowParams flow = lastFlow();
        assertEquals("standard_lifetime", product(flow));
        assertEquals("user-new-user", flow.getObfuscatedAccountId());
        // Exactly two flows means each Accept launched one flow and nothing else was launched.
        assertEquals(2, BillingClient.launchedFlows().size());
    }

    @Test
    public void premiumOwnerSwitchesToStandardOnlyWithItsPlayPurchase() throws Exception {
        signIn("premium-owner");
        TestBackend.get().addProduct("premium-owner", "{\"subscriptionId\":\"premium_plan\"}");
        SubscriptionActivity plans = plansFromSettings();
        assertEquals("Manage Subscription", text(plans.subscribeButton));

        plans.standardButton.performClick();
        assertEquals("Switch Subscription to Standard Weekly", text(plans.subscribeButton));
        plans.subscribeButton.performClick();
        accept();
        // The Play account holds no premium purchase to replace: nothing is launched.
        assertTrue(BillingClient.launchedFlows().isEmpty());

        // Adding a premium_plan subscription purchase gives the switch an old purchase to replace.
        // The flow then uses standard's base plan, names that purchase's token and defers the
        // change.
        BillingClient.addPurchase("premium_plan", "subs");
        plans.subscribeButton.performClick();
        accept();
        BillingFlowParams flow = lastFlow();
        assertEquals("standard_plan", product(flow));
        assertEquals("standard-base-plan-token", offerToken(flow));
        assertEquals("token-premium_plan", flow.getSubscriptionUpdateParams().getOldPurchaseToken());
        assertEquals(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED,
                flow.getSubscriptionUpdateParams().getSubscriptionReplacementMode());
    }

    @Test
    public void scheduledDowngradeIsShownAndNotOfferedAgain() throws Exception {
        signIn("downgrading-user");
        TestBackend.get().addProduct("downgrading-user", "{\"subscriptionId\":\"premium_plan\","
                + "\"downgrade_to_standard\":true,\"auto_renew\":false}");
        SubscriptionActivity plans = plansFromSettings();
        plans.standardButton.performClick();
        // With a downgrade already scheduled, the notice is shown and the standard tier offers
        // only management, not a second switch.
        assertEquals(View.VISIBLE, plans.downgradeTextView.getVisibility());
        assertEquals("Manage Subscription", text(plans.subscribeButton));
        plans.subscribeButton.performClick();
        assertEquals(ManageSubscriptionActivity.class.getName(),
                shadowOf(plans).getNextStartedActivity().getComponent().getClassName());

        ManageSubscriptionActivity manage = manageScreen();
        // The manage screen shows the premium tier with its downgrade note. It hides the
        // auto-renew note because auto_renew is false, and it hides the standard tier.
        assertEquals(View.VISIBLE, manage.premiumTierLayout.getVisibility());
        assertEquals(View.VISIBLE, manage.premiumTierDowngradeText.getVisibility());
        assertEquals(View.GONE, manage.premiumTierAutoRenewText.getVisibility());
        assertEquals(View.GONE, manage.standardTierLayout.getVisibility());
    }

    @Test
    public void manageScreenShowsOwnedPlanAndBuysMatchingCredit() throws Exception {
        signIn("credit-user");
        TestBackend.get().addProduct("credit-user", "{\"subscriptionId\":\"standard_plan\","
                + "\"start_time\":\"2024-03-05T14:07:00Z\",\"end_time\":\"2024-03-12T14:07:00Z\"}");
        // Seventeen answered requests at 5% each use 85%, which leaves the 15.00 shown below.
        useCredits("credit-user", 17);
        ManageSubscriptionActivity manage = manageScreen();

        assertEquals(View.VISIBLE, manage.standardTierLayout.getVisibility());
        assertEquals(View.GONE, manage.premiumTierLayout.getVisibility());
        // Times from the backend are shown in UTC, so 14:07 becomes 2:07 PM.
        assertEquals("Started on: March 5, 2024 - 2:07 PM (UTC)", text(manage.standardTierStartText));
        assertEquals("Ends on: March 12, 2024 - 2:07 PM (UTC)", text(manage.standardTierEndText));
        assertEquals("15.00 / 100 %", text(manage.standardTierCreditText));
        assertEquals(View.VISIBLE, manage.standardTierBuyCreditButton.getVisibility());

        manage.standardTierBuyCreditButton.performClick();
        settle();
        BuyCreditDialogFragment credit = creditDialog(manage);
        assertEquals(View.VISIBLE, credit.subscriptionCreditButton.getVisibility());
        assertEquals(View.GONE, credit.lifetimeCreditButton.getVisibility());
        assertEquals(View.GONE, credit.premiumSubscriptionCreditButton.getVisibility());
        credit.subscriptionCreditButton.performClick();
        settle();
        BillingFlowParams flow = lastFlow();
        assertEquals("standard_subscription_credit", product(flow));
        assertEquals("user-credit-user", flow.getObfuscatedAccountId());
        // The credit dialog stays open after launching, since no purchase completes.
        assertTrue(credit.getDialog().isShowing());

        // The credit dialog is cancelled so the manage-purchases button on the screen behind it
        // can be pressed. After Accept, that button opens the store's subscriptions page.
        credit.dialog.cancel();
        manage.findViewById(R.id.managePurchasesButton).performClick();
        accept();
        Intent play = shadowOf(manage).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions", play.getDataString());
    }

    @Test
    public void creditButtonsWaitForProductsAndFollowFullCredit() throws Exception {
        signIn("lifetime-user");
        TestBackend.get().addProduct("lifetime-user", "{\"sku\":\"premium_lifetime\"}");
        ManageSubscriptionActivity manage = manageScreen();
        // Full credit: no buy button.
        assertEquals("100.00 / 100 %", text(manage.premiumTierCreditText));
        assertEquals(View.GONE, manage.premiumTierBuyCreditButton.getVisibility());

        // Nineteen requests use 95% and leave 5%, so the buy button appears on a freshly built
        // manage screen.
        useCredits("lifetime-user", 19);
        manage = manageScreen();
        assertEquals(View.VISIBLE, manage.premiumTierBuyCreditButton.getVisibility());
        manage.premiumTierBuyCreditButton.performClick();
        // Showing the dialog without settling means the credit products have not been loaded yet
        // when the button is tapped below.
        manage.getSupportFragmentManager().executePendingTransactions();
        BuyCreditDialogFragment credit = creditDialog(manage);
        // A tap before the credit products have arrived starts nothing.
        credit.premiumLifetimeCreditButton.performClick();
        assertTrue(BillingClient.launchedFlows().isEmpty());

        settle();
        // Once the products arrive, a premium lifetime owner is offered only the premium lifetime
        // credit.
        assertEquals(View.VISIBLE, credit.premiumLifetimeCreditButton.getVisibility());
        assertEquals(View.GONE, credit.subscriptionCreditButton.getVisibility());
        credit.premiumLifetimeCreditButton.performClick();
        assertEquals("premium_lifetime_credit", product(lastFlow()));
    }

    @Test
    public void owningNothingClosesManageScreenAndCreditDialog() throws Exception {
        signIn("nothing-owned");
        ManageSubscriptionActivity manage = Robolectric.buildActivity(ManageSubscriptionActivity.class).setup().get();
        // The credit dialog is shown before settling, so it is already open when the answer of
        // owning nothing comes back. Both the dialog and the screen must then close.
        BuyCreditDialogFragment credit = new BuyCreditDialogFragment();
        credit.show(manage.getSupportFragmentManager(), "manage_subscription");
        manage.getSupportFragmentManager().executePendingTransactions();
        assertTrue(credit.getDialog().isShowing());
        settle();

        assertTrue(manage.isFinishing());
        assertFalse(credit.dialog.isShowing());
    }
}
