package app.listeners;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import store.dynamicapps.aimaven.R;

/**
 * Tab configuration handed to TabLayoutMediator; kind picks whose tabs are configured.
 */
public final class MainTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Read as a Context; it supplies the tab icons.
     */
    public final Object target;
    public final int kind;

    public MainTabConfigurator(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // Every kind takes the default branch, so only the Chat and Saved layout exists.
        switch (kind) {
            default:
                // Kind 17, MainActivity: page 0 (ChatFragment) is the Chat tab and page 1
                // (SavedFragment) the Saved tab, each with its icon.
                Context context = (Context) target;
                // Any position other than 0 becomes Saved, so a third page would also be labelled
                // Saved.
                if (position == 0) {
                    tab.setText("Chat");
                    tab.setIcon(ContextCompat.getDrawable(context, R.drawable.tab_chat));
                } else {
                    tab.setText("Saved");
                    tab.setIcon(ContextCompat.getDrawable(context, R.drawable.tab_saved));
                }
                break;
        }
    }
}
