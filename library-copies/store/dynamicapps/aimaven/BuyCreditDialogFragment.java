// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/BuyCreditDialogFragment.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// store/dynamicapps/aimaven/BuyCreditDialogFragment.java, first-commit lines 96-102
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (purchaseListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        billingClient = purchaseListener != null ? new a_2(context, purchaseListener) : new a_2(context);
