// Library code once written out inside store/dynamicapps/aimaven/BuyCreditDialogFragment.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from store/dynamicapps/aimaven/BuyCreditDialogFragment.java
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (purchaseListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        /**
         * Both nulls were rejected above, so the client is always built with the listener; a throw
         * leaves billingClient unchanged.
         */
        billingClient = purchaseListener != null ? new a_2(context, purchaseListener) : new a_2(context);
