package app.listeners;

import java.util.HashMap;

import store.dynamicapps.aimaven.MainActivity;

/**
 * Pager with exactly two pages. pageFragments starts empty.
 */
public final class MainPagerAdapter extends androidx.viewpager2.adapter.d_2 {

    public final MainActivity activity;

    public final HashMap pageFragments = new HashMap<>();

    public MainPagerAdapter(MainActivity activity, androidx.fragment.app.f0_2 fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }

    @Override
    public final int a() {
        // The fixed count must match the pages the adapter creates.
        return 2;
    }

}
