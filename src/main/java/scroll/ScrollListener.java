package scroll;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import store.dynamicapps.aimaven.ChatActivity;

/**
 * Scroll listener of a screen's list; kind picks the screen. Kind 1 is ChatActivity's message list:
 * when the user starts to drag it, the keyboard is put away and the message box loses focus, so
 * the messages can be read.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final Object target;
    public final int kind;

    public ScrollListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Kind 1 (ChatActivity) is the only kind the app builds.
        ChatActivity activity = (ChatActivity) this.target;
        // Acts only when a drag starts and the box has focus. Settling, idle and scrolls with the
        // keyboard already down do nothing, and a null box is skipped.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && activity.chatInputText != null && activity.chatInputText.hasFocus()) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            activity.chatInputText.clearFocus();
        }
    }
}
