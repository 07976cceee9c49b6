// Library code once written out inside store/dynamicapps/aimaven/SignInActivity.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from store/dynamicapps/aimaven/SignInActivity.java)
import accounts.SignInManager;

// from store/dynamicapps/aimaven/SignInActivity.java
            SignInManager signInManager = SignInManager.getInstance(activityRef.get());
            /**
             * Declared outside the lock so the account read under it stays usable after the lock
             * is released.
             */
            GoogleSignInAccount account;

            // Reads the shared manager's account under its lock, so it is not seen half-updated by
            // another thread.
            synchronized (signInManager) {
                account = signInManager.account;
            }
