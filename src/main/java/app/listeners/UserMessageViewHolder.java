/*
 * Holds the message text, timestamp and image views of one user message row, found once by id in
 * the constructor and reused each time the row is bound.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import store.dynamicapps.aimaven.R;

public final class UserMessageViewHolder extends RecyclerView.ViewHolder {

    public final TextView messageText, timestamp;
    public final ImageView userImage;

    public UserMessageViewHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.user_message);
        timestamp = itemView.findViewById(R.id.timestamp);
        userImage = itemView.findViewById(R.id.user_image_message);
    }
}
