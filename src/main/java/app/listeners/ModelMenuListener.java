/*
 * Turns a popup menu choice into the activity's selectedModel index by matching the item title
 * case-insensitively, giving 0 for the first title and 1 for the second. The chosen title is then
 * shown in selectedModelText.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class ModelMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ChatClickListener owner;


    public ModelMenuListener(ChatClickListener chatClickListener) {
        this.owner = chatClickListener;

    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // A title that matches neither string leaves selectedModel unchanged but still updates the
        // label. Returning true marks the click as handled.
        if("GPT-4o mini".equalsIgnoreCase(menuItem.getTitle().toString())){
            this.owner.activity.selectedModel = 0;
        }
        else if("GPT-4o".equalsIgnoreCase(menuItem.getTitle().toString())){
            this.owner.activity.selectedModel = 1;
        }
        this.owner.activity.selectedModelText.setText(menuItem.getTitle());
        return true;
    }
}
