/*
 * Stand-in catalogue for the stand-in BillingClient: the products that the app's Play listing
 * would serve, as the JSON that the real ProductDetails reads. The ids, the trial offer
 * "standard-plan-free-trial" and the base plan "premium-base-plan" are the ones the app asks for;
 * titles, prices and tokens are made up for this stand-in.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StandInCatalogue {

    private static final String JSON = "["
            + "{\"productId\":\"standard_plan\",\"type\":\"subs\",\"title\":\"Standard Plan\",\"name\":\"Standard Plan\","
            + "\"description\":\"Standard access, billed weekly\",\"subscriptionOfferDetails\":["
            + "{\"basePlanId\":\"standard-base-plan\",\"offerIdToken\":\"standard-base-plan-token\",\"offerTags\":[],"
            + "\"pricingPhases\":[{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\","
            + "\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]},"
            + "{\"basePlanId\":\"standard-base-plan\",\"offerId\":\"standard-plan-free-trial\","
            + "\"offerIdToken\":\"standard-plan-free-trial-token\",\"offerTags\":[],"
            + "\"pricingPhases\":[{\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"Free\","
            + "\"billingPeriod\":\"P3D\",\"recurrenceMode\":2,\"billingCycleCount\":1},"
            + "{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\","
            + "\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]}]},"
            + "{\"productId\":\"premium_plan\",\"type\":\"subs\",\"title\":\"Premium Plan\",\"name\":\"Premium Plan\","
            + "\"description\":\"Premium access, billed weekly\",\"subscriptionOfferDetails\":["
            + "{\"basePlanId\":\"premium-base-plan\",\"offerIdToken\":\"premium-base-plan-token\",\"offerTags\":[],"
            + "\"pricingPhases\":[{\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$9.99\","
            + "\"billingPeriod\":\"P1W\",\"recurrenceMode\":1}]}]},"
            + inapp("standard_lifetime", "Standard Lifetime", 49990000L, "$49.99") + ","
            + inapp("premium_lifetime", "Premium Lifetime", 99990000L, "$99.99") + ","
            + inapp("standard_subscription_credit", "Standard Subscription Credit", 1990000L, "$1.99") + ","
            + inapp("standard_lifetime_credit", "Standard Lifetime Credit", 2990000L, "$2.99") + ","
            + inapp("premium_subscription_credit", "Premium Subscription Credit", 3990000L, "$3.99") + ","
            + inapp("premium_lifetime_credit", "Premium Lifetime Credit", 4990000L, "$4.99")
            + "]";

    private StandInCatalogue() {
    }

    private static String inapp(String id, String name, long micros, String price) {
        return "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + name + "\",\"name\":\"" + name + "\","
                + "\"description\":\"" + name + "\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price + "\"}}";
    }

    /** The JSON of the product with this id and type, or null when the catalogue has none. */
    static String find(String productId, String productType) {
        try {
            JSONArray products = new JSONArray(JSON);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.getString("productId").equals(productId) && product.getString("type").equals(productType)) {
                    return product.toString();
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
