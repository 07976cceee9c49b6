// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/AIToolsFragment.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// store/dynamicapps/aimaven/AIToolsFragment.java, first-commit lines 107-113
        // Only exists between onCreateView and onDestroyView; observing outside that window would
        // throw below.
        FragmentViewLifecycleOwner owner = mViewLifecycleOwner;
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
