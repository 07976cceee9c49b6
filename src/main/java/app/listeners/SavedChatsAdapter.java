/*
 * Lists saved chats in a RecyclerView from a list passed in by the caller, numbering each row and
 * attaching open and delete handlers. The count, id and bind methods treat a null list as empty.
 * Row views are inflated with the fragment's activity when its reference is live, and with the
 * fragment's own context otherwise.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SavedFragment;

public final class SavedChatsAdapter extends RecyclerView.Adapter {
    /**
     * Elements are cast to SavedChat on access; the list may be null, and each method here checks
     * for that.
     */
    public final List items;
    public final SavedFragment fragment;

    public SavedChatsAdapter(SavedFragment fragment, ArrayList items) {
        super();
        this.fragment = fragment;
        this.items = items;
        // This is called before any item is bound; getItemId() needs stable ids.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the hash of the row id, so two chats with colliding hashes share an id.
        return items != null ? ((SavedChat) items.get(position)).id.hashCode() : 0L;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null) return;
        SavedChat item = (SavedChat) items.get(position);
        SavedChatViewHolder vh = (SavedChatViewHolder) holder;
        // Rows are numbered from 1: position 0 shows "1." and position 9 shows "10.".
        String s = String.valueOf(position + 1);
        String number = s + ".";
        vh.chatPosition.setText(number);
        String date = item.lastActivity;
        vh.chatDate.setText(date);
        String title = item.title;
        vh.chatTitle.setText(title);
        // The same listener class serves both actions: 0 opens the chat and 1 deletes it.
        View.OnClickListener openListener = new ThreadClickListener(this, item, 0);
        vh.itemView.setOnClickListener(openListener);
        View.OnClickListener deleteListener = new ThreadClickListener(this, item, 1);
        vh.deleteButton.setOnClickListener(deleteListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // Falls back to the fragment's context when activityRef is unset or empty, so rows can
        // still be inflated without the activity.
        Reference ref = this.fragment.activityRef;
        if (ref == null || ref.get() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(fragment.getContext());
            View view = layoutInflater.inflate(R.layout.saved_chat, parent, false);
            return new SavedChatViewHolder(view);
        }

        LayoutInflater inflater = LayoutInflater.from(this.fragment.activityRef.get());
        View view = inflater.inflate(R.layout.saved_chat, parent, false);
        return new SavedChatViewHolder(view);
    }
}
