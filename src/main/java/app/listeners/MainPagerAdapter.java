/*
 * Supplies the two pages of MainActivity's pager. It builds a fresh fragment whenever ViewPager2
 * asks and remembers it by position.
 */
package app.listeners;

import java.util.HashMap;

import androidx.fragment.app.Fragment;

import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.SavedFragment;

public final class MainPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

    public final MainActivity activity;

    /**
     * Raw map from Integer position to the most recently created fragment. A recreated page
     * replaces the earlier entry, and entries are never removed here.
     */
    public final HashMap pageFragments = new HashMap<>();

    public MainPagerAdapter(MainActivity activity, androidx.fragment.app.FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final Fragment createFragment(int position) {
        // Page 0 is the Chat tab and page 1 the Saved tab, in the order of the tab titles.
        Fragment page = position == 0 ? new ChatFragment() : new SavedFragment();
        pageFragments.put(position, page);
        return page;
    }
}
