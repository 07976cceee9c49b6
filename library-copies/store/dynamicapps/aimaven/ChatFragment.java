// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/ChatFragment.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// Imports that only the code below used (first-commit lines of store/dynamicapps/aimaven/ChatFragment.java)
import androidx.fragment.app.BackStackRecord;

// store/dynamicapps/aimaven/ChatFragment.java, first-commit lines 450-458
      if (!supportFragmentManager.R()) {
        BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
        // A container id of zero is rejected before the fragment is added. The id comes from a
        // resource constant, so this holds for any real layout id.
        if (aiToolsContainerId == 0) {
          throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        transaction.e(aiToolsContainerId, aiToolsFragment, null, 2);
        transaction.d(true);

// store/dynamicapps/aimaven/ChatFragment.java, first-commit lines 296-300
    // Uses the cached inflater when there is one and falls back to O() only when it is null.
    LayoutInflater inflater1 = this.T;
    if (inflater1 == null) {
      inflater1 = this.O((Bundle)null);
    }

// store/dynamicapps/aimaven/ChatFragment.java, first-commit lines 415-415
    d_2.m(signInOptions);
