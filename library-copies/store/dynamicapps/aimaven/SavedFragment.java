// Library code once written out inside store/dynamicapps/aimaven/SavedFragment.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from store/dynamicapps/aimaven/SavedFragment.java
        d_2.m(signInOptions);
