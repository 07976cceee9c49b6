package app.listeners;

import java.util.HashMap;

import store.dynamicapps.aimaven.MainActivity;

/**
 * Pager with exactly two pages. pageFragments starts empty.
 */
public final class MainPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    public final MainActivity activity;

    public final HashMap pageFragments = new HashMap<>();

    public MainPagerAdapter(MainActivity activity, androidx.fragment.app.FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // The fixed count must match the pages the adapter creates.
        return 2;
    }

}
