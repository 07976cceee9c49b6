package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Calls {@code BillingClient#launchBillingFlow}.
 */
public final class SubscribeClickListener implements DialogInterface.OnClickListener {
    /**
     * A value that detects from where the calling code is originating
     */
    public final int mode;
    /**
     * The purchase details product.
     */
    public final ProductDetails product;
    /**
     * The purchase details option.
     */
    public final ProductDetails.SubscriptionOfferDetails option;
    /**
     * The instance of the object using this listener.
     * This object is dynamic; i.e. it changes depending on the {@code mode}.
     */
    public final Object owner;

    /**
     * The constructor passes the required variables to this listener.
     * @param option The option chosen.
     * @param product The product chosen.
     * @param owner The originating object.
     * @param mode A value used to determine which object is using this listener.
     */
    public SubscribeClickListener(final Object owner, final ProductDetails product, final ProductDetails.SubscriptionOfferDetails option, final int mode) {
        // All fields are final, so owner, product, option and mode are fixed when the listener is
        // made.
        super();
        this.mode = mode;
        this.owner = owner;
        this.product = product;
        this.option = option;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 casts owner to SubscribeDialogFragment and every other mode casts it to
        // SubscriptionActivity, so a mismatched owner throws ClassCastException on click.
        switch(mode) {
            case 0 -> {
                SubscribeDialogFragment owner = (SubscribeDialogFragment) this.owner;
                // The purchase is skipped silently when the context reference is missing or
                // cleared, or when no product or offer option was given.
                if(owner.activityRef != null && owner.activityRef.get() != null && product != null && option != null) {
                    BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();

                    //Set the product and its offer token
                    builder.setProductDetails(product);
                    // The offer token comes from the chosen option, so the product and option
                    // passed in must belong together.
                    builder.setOfferToken(option.getOfferToken());

                    //Wrap the product parameters
                    List productParamsList = List.of(builder.build());

                    //Set the user id
                    String userId = owner.preferences.getString("userId",null);

                    //Build the request
                    BillingFlowParams.Builder requestBuilder = BillingFlowParams.newBuilder();
                    requestBuilder.setProductDetailsParamsList(productParamsList);
                    // The userId preference defaults to null, so the request can be built with no
                    // user id when none was stored.
                    requestBuilder.setObfuscatedAccountId(userId);
                    BillingFlowParams billingRequest = requestBuilder.build();

                    //Launch the purchase process
                    owner.billingClient.launchBillingFlow((Activity) owner.activityRef.get(),billingRequest);
                }
            }
            // This branch repeats the mode 0 steps line for line; only the owner type differs, so
            // a change to one branch must be made in both.
            default -> {
                SubscriptionActivity owner = (SubscriptionActivity) this.owner;
                // Same guard as mode 0: a null weak context, product or option makes the click do
                // nothing.
                if(owner.activityRef != null && owner.activityRef.get() != null && product != null && option != null) {
                    BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();

                    //Set the product and its offer token
                    builder.setProductDetails(product);
                    builder.setOfferToken(option.getOfferToken());

                    //Wrap the product parameters
                    List productParamsList = List.of(builder.build());

                    //Set the user id
                    String userId = owner.preferences.getString("userId",null);

                    //Build the request
                    BillingFlowParams.Builder requestBuilder = BillingFlowParams.newBuilder();
                    requestBuilder.setProductDetailsParamsList(productParamsList);
                    requestBuilder.setObfuscatedAccountId(userId);
                    BillingFlowParams billingRequest = requestBuilder.build();

                    //Launch the purchase process
                    owner.billingClient.launchBillingFlow((Activity) owner.activityRef.get(),billingRequest);
                }
            }
        }
    }
}
