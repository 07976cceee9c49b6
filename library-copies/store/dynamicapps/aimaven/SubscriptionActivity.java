// Library code once written out inside store/dynamicapps/aimaven/SubscriptionActivity.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from store/dynamicapps/aimaven/SubscriptionActivity.java
        // A local copy, so the check and the constructor see the same listener.
        ProductQueryCallback listener = purchaseListener;
        /**
         * With both arguments null, the context error is the one thrown.
         */
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        /**
         * The client field is assigned only after both checks pass; a throw leaves it unchanged.
         */
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // The listener constructor is always taken here, because null was rejected just above.
        billingClient = listener != null ? new a_2(context, listener) : new a_2(context);
