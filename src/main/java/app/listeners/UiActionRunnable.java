/*
 * Runs one UI follow-up on a screen. The actions are: error toasts, resetting chat input and
 * option panels, marking the last chat message when a response ends, choosing which credit
 * purchase buttons show, showing an account-deletion error dialog, and merging a voice transcript
 * into an image prompt. Each case reaches its screen through the target, often a listener that
 * holds the activity or fragment, and returns after one action.
 */
package app.listeners;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import store.dynamicapps.aimaven.AttachFileTypeSelectorActivity;
import store.dynamicapps.aimaven.BuyCreditDialogFragment;
import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ChatFragment;
import store.dynamicapps.aimaven.DataControlsActivity;
import store.dynamicapps.aimaven.ImageModelSettingsActivity;
import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.R;
import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Runs one of several UI actions chosen by kind, with target as its object, cast per case. kind
 * and target must be paired as each case expects, or the cast throws ClassCastException. Kinds
 * without their own case fall to the default branch.
 */
public final class UiActionRunnable implements Runnable {
    /**
     * Selects the case in run(). Kinds 16 to 28 have their own cases; every other value, negatives
     * included, goes to the default.
     */
    public final int kind;

    public final Object target;

    /**
     * Takes target first and kind second, the reverse of the field order.
     */
    public UiActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 16:
                // Each toast case gets its Context from an activityRef held by the target or by
                // the activity it points to, and shows fixed text with duration 0.
                Toast.makeText((Context) ((AttachFileClickListener) obj).activity.activityRef.get(), "error", 0).show();
                return;
            case 17:
                AttachFileTypeSelectorActivity attachFileTypeSelectorActivity = (AttachFileTypeSelectorActivity) obj;
                Toast.makeText((Context) attachFileTypeSelectorActivity.activityRef.get(), "Error", 0).show();
                return;
            case 18:
                BuyCreditDialogFragment buyCreditDialogFragment = (BuyCreditDialogFragment) obj;
                // Visibility 0 is VISIBLE and 8 is GONE. The branches run in priority order:
                // hasPremiumLifetime, then hasStandardLifetime, then subscription state. With no
                // flag set, the buttons are left as they are.
                if (buyCreditDialogFragment.hasPremiumLifetime) {
                    buyCreditDialogFragment.premiumLifetimeCreditButton.setVisibility(0);
                    buyCreditDialogFragment.lifetimeCreditButton.setVisibility(8);
                    buyCreditDialogFragment.subscriptionCreditButton.setVisibility(8);
                    buyCreditDialogFragment.premiumSubscriptionCreditButton.setVisibility(8);
                    return;
                } else if (buyCreditDialogFragment.hasStandardLifetime) {
                    buyCreditDialogFragment.lifetimeCreditButton.setVisibility(0);
                    buyCreditDialogFragment.premiumLifetimeCreditButton.setVisibility(8);
                    buyCreditDialogFragment.subscriptionCreditButton.setVisibility(8);
                    buyCreditDialogFragment.premiumSubscriptionCreditButton.setVisibility(8);
                    return;
                } else if (buyCreditDialogFragment.subscriptionLoaded | buyCreditDialogFragment.purchaseInProgress) {
                    buyCreditDialogFragment.lifetimeCreditButton.setVisibility(8);
                    buyCreditDialogFragment.premiumLifetimeCreditButton.setVisibility(8);
                    buyCreditDialogFragment.subscriptionCreditButton.setVisibility(8);
                    buyCreditDialogFragment.premiumSubscriptionCreditButton.setVisibility(8);
                    if (buyCreditDialogFragment.subscriptionLoaded) {
                        buyCreditDialogFragment.subscriptionCreditButton.setVisibility(0);
                    }
                    if (buyCreditDialogFragment.purchaseInProgress) {
                        buyCreditDialogFragment.premiumSubscriptionCreditButton.setVisibility(0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 19:
                ChatActivity chatActivity = ((ChatResponseHandler) obj).activity;
                ArrayList messages = chatActivity.messages;
                // The null and size checks keep messages.get(size - 1) in range; with an empty
                // list nothing changes and finishResponse is not called.
                if (messages != null && messages.size() > 0) {
                    ((ChatMessage) messages.get(messages.size() - 1)).loading = false;
                    ((ChatMessage) messages.get(messages.size() - 1)).pending = false;
                    ((ChatMessage) messages.get(messages.size() - 1)).failed = true ^ ((ChatMessage) messages.get(messages.size() - 1)).complete;
                    // failed is set to the inverse of complete, so a message still incomplete when
                    // the response ends is marked failed and a complete one is not. The adapter is
                    // told only that the last position changed, then finishResponse runs.
                    chatActivity.notifyMessageChanged(chatActivity.messages.size() - 1);
                    chatActivity.finishResponse();
                    return;
                }
                return;
            case 20:
                Toast.makeText((Context) ((ChatSocketCallback) obj).activity.activityRef.get(), "Error", 0).show();
                return;
            case 21:
                ChatActivity updatedActivity = ((ChatResponseHandler) obj).activity;
                // Refreshes just the last row, at index messages.size() - 1, after that message
                // was updated elsewhere.
                updatedActivity.notifyMessageChanged(updatedActivity.messages.size() - 1);
                return;
            case 22:
                ChatActivity resetActivity = ((ChatClickListener) obj).activity;
                // Clears both text inputs, hides all five option panels and drops the selected
                // voice, returning the screen to a plain input state.
                resetActivity.chatInputText.setText("");
                resetActivity.documentContext.setText("");
                resetActivity.chatOptionsLayout.setVisibility(8);
                resetActivity.attachedFileScrollView.setVisibility(8);
                resetActivity.imageParametersLayout.setVisibility(8);
                resetActivity.toolSelectionLayout.setVisibility(8);
                resetActivity.textToSpeechLayout.setVisibility(8);
                resetActivity.voice = null;
                resetActivity.imageParametersSize.setText("");
                resetActivity.imageParametersQuality.setText("");
                resetActivity.imageParametersStyle.setText("");
                resetActivity.imageParametersModel.setText("");
                // The button's tag records which drawable it shows. The keyboard-to-menu drawable
                // is set and animated only when the tag is missing, not an Integer, or a different
                // resource, so a button already in that state does not replay it.
                Object tag = resetActivity.chatOptionsButton.getTag();
                if (tag == null || !(tag instanceof Integer) || ((Integer) tag).intValue() != R.drawable.avd_keyboard_to_menu) {
                    resetActivity.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
                    resetActivity.chatOptionsButton.setTag(Integer.valueOf(R.drawable.avd_keyboard_to_menu));
                    ((AnimatedVectorDrawable) resetActivity.chatOptionsButton.getDrawable()).start();
                }
                // menuOpen is cleared whether or not the icon changed.
                resetActivity.menuOpen = false;
                return;
            case 23:
                Toast.makeText((Context) ((ChatMessageAdapter) obj).activity.activityRef.get(), "Error", 0).show();
                return;
            case 24:
                ChatFragment chatFragment = ((ChatFragmentClickListener) obj).fragment;
                // Returns without changes when the fragment has no live activity or no callback,
                // since later steps cast the callback to MainActivity.
                if (chatFragment.activityRef == null || chatFragment.activityRef.get() == null || chatFragment.callback == null) {
                    return;
                }
                chatFragment.resetInput();
                chatFragment.clearImageParameters();
                chatFragment.enableVoiceButton();
                chatFragment.chatInputText.setText("");
                chatFragment.documentContext.setText("");
                // selectedTool and toolPanelOpen are reset along with the input, and the tab
                // layout is shown again through the callback.
                chatFragment.selectedTool = 10;
                chatFragment.toolPanelOpen = false;
                ((MainActivity) chatFragment.callback).setTabLayoutHidden(false);
                chatFragment.chatOptionsLayout.setVisibility(8);
                chatFragment.attachedFileScrollView.setVisibility(8);
                chatFragment.imageParametersLayout.setVisibility(8);
                chatFragment.toolSelectionLayout.setVisibility(8);
                chatFragment.textToSpeechLayout.setVisibility(8);
                // Unlike case 22 there is no tag check, so the drawable is set and its animation
                // started on every run.
                chatFragment.chatOptionsButton.setImageResource(R.drawable.avd_keyboard_to_menu);
                ((AnimatedVectorDrawable) chatFragment.chatOptionsButton.getDrawable()).start();
                chatFragment.menuOpen = false;
                chatFragment.voice = null;
                return;
            case 25:
                DataControlsActivity dataControlsActivity = (DataControlsActivity) obj;
                ((TextView) dataControlsActivity.deleteAccountConfirmationView.findViewById(R.id.infoText)).setText("Error: Unable to delete your account at this time. Please try again. If the problem persists, contact us at support@helpdesk.example for assistance.");
                // The error text goes into the confirmation view before any check, so it changes
                // even when no dialog can be shown. The dialog needs a live activity as its
                // Context.
                if (dataControlsActivity.activityRef != null && dataControlsActivity.activityRef.get() != null) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder((Context) dataControlsActivity.activityRef.get());
                    dialogBuilder.setBackground(new ColorDrawable(Color.parseColor("#161b22")));
                    // The same confirmation view that holds the error text becomes the dialog's
                    // content.
                    dialogBuilder.setView(dataControlsActivity.deleteAccountConfirmationView);
                    String string = dataControlsActivity.getResources().getString(R.string.close);
                    AccountDeletedClickListener accountDeletedClickListener = new AccountDeletedClickListener(dataControlsActivity, 1);
                    dialogBuilder.setNegativeButton(string, accountDeletedClickListener);
                    // Not cancelable, so back presses and outside touches leave it open and only
                    // the close button ends it.
                    dialogBuilder.setCancelable(false);
                    Dialog alertDialog = dialogBuilder.create();
                    alertDialog.setOnShowListener(new NoOpShowListener(1));
                    alertDialog.show();
                    return;
                }
                return;
            case 26:
                // Uses the activity's application context rather than an activityRef.
                Toast.makeText(((AccountDeletedClickListener) obj).activity.getApplicationContext(), "Bye!", 0).show();
                return;
            case 27:
                Toast.makeText((Context) ((ImageModelSettingsActivity) obj).activityRef.get(), "Permission to record audio was denied.", 0).show();
                return;
            case 28:
                Toast.makeText((Context) ((ImageModelClickListener) obj).activity.activityRef.get(), "Prompt is required.", 0).show();
                return;
            default:
                // Ends a voice recording by appending the transcript to the prompt after one
                // space. For example, prompt "a red car" and transcript "at night" become "a red
                // car at night".
                SettingsDialogClickListener settingsDialogClickListener = (SettingsDialogClickListener) obj;
                MultiActionClickListener owner = settingsDialogClickListener.owner;
                TextView textView = ((ImageModelSettingsActivity) owner.screen).promptText;
                StringBuilder sb = new StringBuilder();
                ImageModelSettingsActivity imageModelSettingsActivity = (ImageModelSettingsActivity) owner.screen;
                sb.append(imageModelSettingsActivity.promptText.getText().toString());
                sb.append(" ");
                sb.append(((ImageModelSettingsActivity) owner.screen).transcriptBuilder.toString());
                textView.setText(sb.toString());
                TextInputEditText textInputEditText = imageModelSettingsActivity.promptText;
                // Moves the cursor to the end of the merged text.
                textInputEditText.setSelection(textInputEditText.getText().length());
                // recording is cleared, and the button's tint and drawable are reset.
                imageModelSettingsActivity.recording = false;
                imageModelSettingsActivity.voiceRecordButton.setImageTintList(ColorStateList.valueOf(-65536));
                // The transcript view is emptied here and the builder just after, once its text is
                // in the prompt, so the next recording starts from an empty transcript.
                imageModelSettingsActivity.voiceTranscriptView.setText("");
                imageModelSettingsActivity.voiceRecordButton.setImageDrawable(imageModelSettingsActivity.getDrawable(R.drawable.radio_button_checked));
                ((ImageModelSettingsActivity) owner.screen).transcriptBuilder.setLength(0);
                ((ImageModelSettingsActivity) owner.screen).speechRecognizer.stopListening();
                ((ImageModelSettingsActivity) owner.screen).recordLabel.setText("Press to record");
                return;
        }
    }
}
