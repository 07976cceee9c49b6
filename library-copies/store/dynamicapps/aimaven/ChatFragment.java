// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/ChatFragment.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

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
