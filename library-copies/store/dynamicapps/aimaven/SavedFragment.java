// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/SavedFragment.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// store/dynamicapps/aimaven/SavedFragment.java, first-commit lines 156-156
        d_2.m(signInOptions);
