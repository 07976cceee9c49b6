/*
 * Shows a full-screen dialog where the user buys standard or premium credit, either as a
 * subscription or as a lifetime purchase. onCreateDialog builds the layout, connects a
 * BillingClient and gives the back arrow and each of the four purchase buttons a
 * BuyCreditClickListener with its own code. onResume asks the backend for the user's subscription
 * through a shared OkHttpClient, or dismisses the dialog once the context is gone. startPurchase
 * turns one product's details into a billing flow, and the client's listener receives the purchase
 * results.
 */
package store.dynamicapps.aimaven;

import androidx.fragment.app.DialogFragment;

import app.dispatch.TaggedDispatcher;
import app.listeners.ApiAuthenticator;
import app.listeners.BuyCreditClickListener;
import app.listeners.ResponseDispatcher;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;

import okhttp3.OkHttpClient;

public class BuyCreditDialogFragment extends DialogFragment {

    /**
     * Static, so one client is shared by every instance of this dialog; onResume creates it on
     * first use.
     */
    public static OkHttpClient apiClient;

    public android.app.Dialog dialog;

    public android.view.View rootView = null;
    public BillingClient billingClient;
    public androidx.appcompat.widget.AppCompatButton subscriptionCreditButton;
    public TaggedDispatcher purchaseListener;
    public boolean subscriptionLoaded = false;
    public boolean hasStandardLifetime = false;
    public androidx.appcompat.widget.AppCompatButton lifetimeCreditButton;
    public androidx.appcompat.widget.AppCompatButton premiumSubscriptionCreditButton;
    public androidx.appcompat.widget.AppCompatButton premiumLifetimeCreditButton;
    public WeakReference<android.content.Context> activityRef;
    public android.content.SharedPreferences preferences;
    public boolean purchaseInProgress = false;
    public boolean hasPremiumLifetime = false;

    /**
     * Each product starts as null; startPurchase does nothing while its product is still null.
     */
    public ProductDetails standardSubscriptionProduct = null;
    public ProductDetails standardLifetimeProduct = null;
    public ProductDetails premiumSubscriptionProduct = null;
    public ProductDetails premiumLifetimeProduct = null;

    public ProductDetails.OneTimePurchaseOfferDetails standardSubscriptionDetails = null;
    public ProductDetails.OneTimePurchaseOfferDetails standardLifetimeDetails = null;
    public ProductDetails.OneTimePurchaseOfferDetails premiumSubscriptionDetails = null;
    public ProductDetails.OneTimePurchaseOfferDetails premiumLifetimeDetails = null;

    @Override
    @androidx.annotation.NonNull
    public final android.app.Dialog onCreateDialog(@androidx.annotation.Nullable android.os.Bundle savedInstanceState) {
        // Held weakly so the fragment does not keep the activity alive; onDestroy clears it, and
        // startPurchase and onResume then return early or dismiss.
        activityRef = new WeakReference<>(requireContext());
        dialog = new android.app.Dialog(requireActivity(), android.R.style.ThemeOverlay_Material_Dark_ActionBar);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // The view is inflated with no parent, so the dialog's content view supplies its layout
        // parameters.
        rootView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_buy_credit, null);

        // Set the custom layout to the dialog.
        dialog.setContentView(rootView);

        // Find the Toolbar and set up the back arrow.
        com.google.android.material.appbar.MaterialToolbar toolbar = rootView.findViewById(R.id.buyCreditToolbar);
        // The back arrow gets code 0 and the purchase buttons get codes 1 to 4, so one listener
        // class can tell the five views apart.
        toolbar.setNavigationOnClickListener(new BuyCreditClickListener(this, 0));

        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        purchaseListener = new TaggedDispatcher(this, 27);

        // Validate the context and the purchases listener before creating the billing client.
        android.content.Context context = activityRef.get();
        // Pending purchases are enabled for one-time products, so a purchase that is not yet paid
        // is still delivered to purchaseListener.
        billingClient = BillingClient.newBuilder(context).setListener(purchaseListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // The connection is made asynchronously, and its outcome reaches the ResponseDispatcher
        // with code 0.
        billingClient.startConnection(new ResponseDispatcher(this, 0));

        subscriptionCreditButton = rootView.findViewById(R.id.buy_standard_subscription_credit_button);
        subscriptionCreditButton.setOnClickListener(new BuyCreditClickListener(
            this, 1
        ));

        lifetimeCreditButton = rootView.findViewById(R.id.buy_standard_lifetime_credit_button);
        lifetimeCreditButton.setOnClickListener(new BuyCreditClickListener(
            this, 2
        ));

        premiumSubscriptionCreditButton = rootView.findViewById(R.id.buy_premium_subscription_credit_button);
        premiumSubscriptionCreditButton.setOnClickListener(new BuyCreditClickListener(
            this, 3
        ));

        premiumLifetimeCreditButton = rootView.findViewById(R.id.buy_premium_lifetime_credit_button);
        premiumLifetimeCreditButton.setOnClickListener(new BuyCreditClickListener(
            this, 4
        ));

        // startPurchase reads the "userId" entry from this private "data" file.
        preferences = activityRef.get().getSharedPreferences("data", android.content.Context.MODE_PRIVATE);
        return dialog;
    }

    /**
     * Adjust the dialog’s layout after it starts to fit the full screen.
     */
    @Override
    public final void onStart() {
        super.onStart();
        android.app.Dialog d = getDialog();
        if (null != d) {
            // This runs again on every start, so the window keeps its full-screen size and slide
            // animation after it has been recreated.
            d.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            );
            d.getWindow().setWindowAnimations(
                R.style.Slide
            );
        }
    }

    @Override
    public final void onDismiss(@androidx.annotation.NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (null != activityRef) {
            activityRef.clear();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (null != activityRef && null != activityRef.get()) {

            // The client is built once and kept in the static field. A read timeout of 0 disables
            // read timeouts, and the authenticator gets the application context, whose lifetime is
            // not tied to this screen.
            if (null == apiClient) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.readTimeout(0, TimeUnit.MILLISECONDS);
                builder.authenticator(new ApiAuthenticator(activityRef.get().getApplicationContext()));

                apiClient = builder.build();
            }

            // A Request.Builder with no method set sends a GET.
            Request.Builder builder = new Request.Builder();
            builder.url("https://api.backend.example/production/api/user/subscription");
            Request request = builder.build();

            // enqueue returns at once, and the response or failure reaches the ResponseDispatcher
            // with code 6 on an OkHttp thread.
            apiClient.newCall(request).enqueue(new ResponseDispatcher(
                    this, 6
            ));
        } else {
            // Without a live context there is nothing to show, so the dialog closes instead of
            // sending the request.
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    }

    public static void startPurchase(BuyCreditDialogFragment fragment, ProductDetails product) {
        WeakReference<android.content.Context> activityRef = fragment.activityRef;
        // No flow is started once the context has been cleared or collected.
        if (null == activityRef || null == activityRef.get()) {
            return;
        }
        // Product details arrive asynchronously; a tap before they do starts nothing, as in
        // SubscribeClickListener.
        if (null == product) {
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productParamsBuilder.setProductDetails(product);
        // A single product goes into the flow, wrapped in an immutable one-element list.
        List<BillingFlowParams.ProductDetailsParams> productParamsList = List.of(productParamsBuilder.build());
        // The value is null if no user id has been saved, and it is attached to the request as the
        // account identifier.
        String userId = fragment.preferences.getString("userId", null);

        BillingFlowParams.Builder billingRequestBuilder = BillingFlowParams.newBuilder();
        billingRequestBuilder.setProductDetailsParamsList(productParamsList);
        billingRequestBuilder.setObfuscatedAccountId(userId);
        BillingFlowParams billingRequest = billingRequestBuilder.build();

        // The result of the flow is not returned here; it arrives later at purchaseListener, the
        // listener set on billingClient.
        fragment.billingClient.launchBillingFlow(
                (android.app.Activity) fragment.activityRef.get(),
                billingRequest
        );
    }
}
