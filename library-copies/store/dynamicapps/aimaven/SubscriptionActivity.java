// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/SubscriptionActivity.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// store/dynamicapps/aimaven/SubscriptionActivity.java, first-commit lines 308-317
        // A local copy, so the check and the constructor see the same listener.
        ProductQueryCallback listener = purchaseListener;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // The listener constructor is always taken here, because null was rejected just above.
        billingClient = listener != null ? new a_2(context, listener) : new a_2(context);
