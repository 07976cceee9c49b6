/*
 * Sets the voice button's enabled state and tints its label and icon with one color. It is a
 * Runnable so the change can be posted to the thread that owns the views. Selector 0 enables the
 * button and any other selector disables it, and both paths apply the color given to the
 * constructor.
 */
package app.listeners;

import android.content.res.ColorStateList;

import store.dynamicapps.aimaven.ChatFragment;

public final class VoiceButtonStateRunnable implements Runnable {
    public final int selector;
    public final ChatFragment fragment;
    public final int color;

    public VoiceButtonStateRunnable(ChatFragment chatFragment, int color, int selector) {
        this.selector = selector;
        this.fragment = chatFragment;
        this.color = color;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                ChatFragment chatFragment = this.fragment;
                chatFragment.voiceButton.setEnabled(true);
                chatFragment.voiceTextView.setTextColor(this.color);
                // ColorStateList.valueOf gives the icon one tint for every state, so the tint does
                // not change when the button's enabled state changes.
                chatFragment.voiceImageView.setImageTintList(ColorStateList.valueOf(this.color));
                return;

            default:
                ChatFragment chatFragment2 = this.fragment;
                chatFragment2.voiceButton.setEnabled(false);
                chatFragment2.voiceTextView.setTextColor(this.color);
                chatFragment2.voiceImageView.setImageTintList(ColorStateList.valueOf(this.color));
                return;
        }
    }
}
