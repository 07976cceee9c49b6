// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/SignInActivity.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// Imports that only the code below used (first-commit lines of store/dynamicapps/aimaven/SignInActivity.java)
import accounts.SignInManager;

// store/dynamicapps/aimaven/SignInActivity.java, first-commit lines 171-178
            SignInManager signInManager = SignInManager.getInstance(activityRef.get());
            GoogleSignInAccount account;

            // Reads the shared manager's account under its lock, so it is not seen half-updated by
            // another thread.
            synchronized (signInManager) {
                account = signInManager.account;
            }
