// Library code once written out inside store/dynamicapps/aimaven/SubscribeDialogFragment.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from store/dynamicapps/aimaven/SubscribeDialogFragment.java
        // A local copy of purchaseListener, so the null check and the constructor below use the
        // same object.
        j_2 listener = purchaseListener;
        /**
         * Context is checked first, so a call with both arguments null reports the context.
         */
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        /**
         * Both checks run before billingClient is assigned, so a throw leaves the old client in
         * place.
         */
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // After the check above, listener is never null here, so the listener constructor is
        // always the one used.
        billingClient = listener != null ? new a_2(context, listener) : new a_2(context);
