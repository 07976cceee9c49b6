/*
 * Holds the views of one saved-chat list row. They are looked up once by id when the holder is
 * made, so binding does not search the layout again; a row layout without one of these ids leaves
 * that field null.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import store.dynamicapps.aimaven.R;

public final class SavedChatViewHolder extends RecyclerView.ViewHolder {

    public final TextView chatPosition, chatDate, chatTitle;
    public final ImageButton deleteButton;

    public SavedChatViewHolder(View itemView) {
        super(itemView);
        chatPosition = itemView.findViewById(R.id.saved_chat_position);
        chatDate = itemView.findViewById(R.id.saved_chat_date);
        chatTitle = itemView.findViewById(R.id.saved_chat_title);
        deleteButton = itemView.findViewById(R.id.deleteButton);
    }
}
