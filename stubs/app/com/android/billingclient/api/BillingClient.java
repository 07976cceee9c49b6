/*
 * Stand-in for the Play Billing client (BillingClient, its Builder and BillingResponseCode of
 * com.android.billingclient:billing), whose Play Store service does not run here: the real client
 * answers every call with "Billing service unavailable". This one connects at once, answers
 * product queries from the stand-in catalogue (StandInCatalogue) as the real ProductDetails,
 * owns no purchase unless the host (e.g. a test) adds one with addPurchase, and ends every
 * purchase flow unpaid: the purchases listener gets USER_CANCELED and no purchase. The flows
 * launched are kept, in order, for the host to read (launchedFlows). Connection results and
 * purchase updates arrive on the main thread, query answers on a background thread.
 * ProductDetails, BillingResult, Purchase, PendingPurchasesParams and the listener interfaces stay
 * the real library's.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    /** Response codes that the app and this stand-in use (the real values). */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static final List<BillingFlowParams> LAUNCHED = Collections.synchronizedList(new ArrayList<>());
    private static final List<Purchase> OWNED = Collections.synchronizedList(new ArrayList<>());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "billing-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real client uses it to bind to the Play Store service.
        return new Builder();
    }

    /** The purchase flows launched so far, oldest first (the host may clear it). */
    public static List<BillingFlowParams> launchedFlows() {
        return LAUNCHED;
    }

    /** Makes the Play account own a purchase of productId ("subs" or "inapp"); queryPurchasesAsync lists it. */
    public static void addPurchase(String productId, String productType) {
        try {
            JSONObject json = new JSONObject().put("productId", productId).put("type", productType)
                    .put("purchaseToken", "token-" + productId).put("purchaseState", 1)
                    .put("purchaseTime", System.currentTimeMillis()).put("acknowledged", true)
                    .put("autoRenewing", "subs".equals(productType));
            OWNED.add(new Purchase(json.toString(), "stand-in-signature"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets every purchase that addPurchase made. */
    public static void clearPurchases() {
        OWNED.clear();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // isReady() is true as soon as this returns, unlike the real client, which is ready only
        // once its service connects.
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        WORKER.execute(() -> {
            if (!ready) {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>());
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products()) {
                String json = StandInCatalogue.find(product.productId(), product.productType());
                if (json != null) {
                    try {
                        found.add(new ProductDetails(json));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        WORKER.execute(() -> {
            if (!ready) {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>());
                return;
            }
            List<Purchase> owned = new ArrayList<>();
            synchronized (OWNED) {
                for (Purchase purchase : OWNED) {
                    try {
                        if (params.productType().equals(new JSONObject(purchase.getOriginalJson()).optString("type"))) {
                            owned.add(purchase);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
        });
    }

    /** Shows no payment screen: the flow is recorded and ends unpaid, as when the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        LAUNCHED.add(params);
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Unpaid (stand-in)"), null));
        return result(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The argument is ignored and build() does not require this call, unlike the real builder,
         * which throws without it.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A purchases listener must be set.");
            }
            return new BillingClient(listener);
        }
    }
}
