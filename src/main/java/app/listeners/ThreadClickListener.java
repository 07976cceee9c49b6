/*
 * Handles taps on a saved chat row. Mode 0 opens ChatActivity with the thread's id and a savedChat
 * flag. Any other mode shows a confirmation dialog that can't be dismissed without a choice; its
 * buttons are ThreadDeleteClickListener mode 0 for proceed and mode 1 for cancel. Both paths first
 * check that the fragment's weak activity reference still holds an activity.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SavedFragment;

public final class ThreadClickListener implements View.OnClickListener {

    public final int mode;
    public final SavedChat thread;
    public final SavedChatsAdapter adapter;

    public ThreadClickListener(final SavedChatsAdapter adapter, final SavedChat chat, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.thread = chat;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.mode) {
            case 0:
                if (this.adapter.fragment.activityRef != null && this.adapter.fragment.activityRef.get() != null) {
                    final SavedFragment fragment = this.adapter.fragment;
                    final Intent intent = new Intent(this.adapter.fragment.activityRef.get(), ChatActivity.class);
                    // The flag and the thread's id are the only extras; the chat screen learns
                    // which thread was tapped through "threadId".
                    intent.putExtra("savedChat", true);
                                        intent.putExtra("threadId", this.thread.threadId);
                    fragment.startActivity(intent);
                }
                return;
            default:
                if (this.adapter.fragment.activityRef != null && this.adapter.fragment.activityRef.get() != null) {
                    // The builder uses the referenced activity as its context, while the labels
                    // come from requireContext(), which throws IllegalStateException if the
                    // fragment is not attached.
                    final com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this.adapter.fragment.activityRef.get());
                    dialogBuilder.setTitle(this.adapter.fragment.requireContext().getString(R.string.deleteThread));
                    dialogBuilder.setMessage("Are you sure you want to delete thread?\n\n");
                    dialogBuilder.setNegativeButton(this.adapter.fragment.requireContext().getString(R.string.cancel), new ThreadDeleteClickListener(this, 1));
                    dialogBuilder.setPositiveButton(this.adapter.fragment.requireContext().getString(R.string.proceed), new ThreadDeleteClickListener(this, 0));
                    // With setCancelable(false), the back key and taps outside can't close the
                    // dialog, so only the two buttons end it.
                    dialogBuilder.setCancelable(false);
                    final Dialog deleteDialog = dialogBuilder.create();
                    deleteDialog.show();
                }
                return;
        }
    }
}
