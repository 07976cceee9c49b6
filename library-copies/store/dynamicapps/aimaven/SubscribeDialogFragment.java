// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/SubscribeDialogFragment.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// store/dynamicapps/aimaven/SubscribeDialogFragment.java, first-commit lines 267-278
        // A local copy of purchaseListener, so the null check and the constructor below use the
        // same object.
        j_2 listener = purchaseListener;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // After the check above, listener is never null here, so the listener constructor is
        // always the one used.
        billingClient = listener != null ? new a_2(context, listener) : new a_2(context);
