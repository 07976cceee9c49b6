// Library code once written out inside store/dynamicapps/aimaven/ChatFragment.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// Imports that only the code below used (from store/dynamicapps/aimaven/ChatFragment.java)
import androidx.fragment.app.BackStackRecord;

// from store/dynamicapps/aimaven/ChatFragment.java
      if (!supportFragmentManager.R()) {
        BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
        // A container id of zero is rejected before the fragment is added. The id comes from a
        // resource constant, so this holds for any real layout id.
        if (aiToolsContainerId == 0) {
          throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        transaction.e(aiToolsContainerId, aiToolsFragment, null, 2);
        transaction.d(true);

// from store/dynamicapps/aimaven/ChatFragment.java
    // Uses the cached inflater when there is one and falls back to O() only when it is null.
    LayoutInflater inflater1 = this.T;
    if (inflater1 == null) {
      inflater1 = this.O((Bundle)null);
    }

// from store/dynamicapps/aimaven/ChatFragment.java
    d_2.m(signInOptions);
