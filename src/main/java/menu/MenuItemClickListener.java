/*
 * Links the sign-in screen's toolbar menu to the developer sign-in screen: the activity installs
 * this listener, and a click builds the intent and passes it to the activity's launcher.
 */
package menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import store.dynamicapps.aimaven.SignInActivity;
import store.dynamicapps.aimaven.SignInDeveloperActivity;

/**
 * Sign-in toolbar menu: its one item opens the developer sign-in screen through
 * developerSignInLauncher.
 */
public final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    public final SignInActivity activity;

    public MenuItemClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent(activity.getApplicationContext(), SignInDeveloperActivity.class);
        activity.developerSignInLauncher.launch(intent);
        // Returning true marks the click as handled; the item is never checked, so any item in the
        // menu opens the same screen.
        return true;
    }
}
