// Library code once written out inside store/dynamicapps/aimaven/AIToolsFragment.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from store/dynamicapps/aimaven/AIToolsFragment.java
        // Only exists between onCreateView and onDestroyView; observing outside that window would
        // throw below.
        FragmentViewLifecycleOwner owner = mViewLifecycleOwner;
        /**
         * The message includes this fragment's toString, so the failing fragment can be told apart
         * in a crash report.
         */
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
