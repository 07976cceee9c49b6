/*
 * Runs one of many small UI updates, chosen by an integer kind and applied to a target object
 * whose real type depends on that kind. A caller builds it with a target and a kind and hands it
 * to something that calls run(). run() casts target to the type that kind expects, so a mismatched
 * pair throws ClassCastException. Kinds 0 and 1 stop voice recording on the image-model settings
 * screen, 2 shows a download toast, 4 redraws the subscription management screen, 5 and 6 reload
 * saved chats, 8 to 11 fill in plan prices, and 12 to 16 and any unlisted value reset a voice demo
 * button.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.billing.ProductDetailsCallback;

import store.dynamicapps.aimaven.ImageModelSettingsActivity;
import store.dynamicapps.aimaven.MainActivity;
import store.dynamicapps.aimaven.ManageSubscriptionActivity;
import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SavedFragment;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 16 have their own cases, and every other value,
     * negatives included, falls into the default, which expects a SpeechCompletionListener target.
     */
    public final int kind;
    /**
     * Untyped because each kind expects a different type: SettingsDialogClickListener for 0,
     * UiActionRunnable for 1, SaveBitmapTarget for 2, MainActivity for 3,
     * ManageSubscriptionActivity for 4, SavedFragment for 5, SavedChatCallback for 6,
     * DialogInterface for 7, PlanLoadCallback for 8 and 9, SubscriptionPlanCallback for 10,
     * ProductDetailsCallback for 11, and SpeechCompletionListener otherwise.
     */
    public final Object target;

    /**
     * Arguments come target first and kind second, the reverse of the field order.
     */
    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;

        switch(kind)
        {
            // Kind 0 returns the settings screen from recording to idle. It clears the recording
            // flag, shows the red record icon and the idle label, empties both the transcript view
            // and its buffer, and stops the speech recognizer.
            case 0:
                MultiActionClickListener settingsOwner;
                // The settings screen is reached through the listener's owner, whose screen field
                // is cast to ImageModelSettingsActivity on every access.
                settingsOwner = ((SettingsDialogClickListener)target).owner;
                ((ImageModelSettingsActivity)settingsOwner.screen).recording = false;
                ((ImageModelSettingsActivity)settingsOwner.screen).voiceRecordButton.setImageTintList(ColorStateList.valueOf(Color.RED));
                ((ImageModelSettingsActivity)settingsOwner.screen).voiceTranscriptView.setText("");
                ((ImageModelSettingsActivity)settingsOwner.screen).voiceRecordButton.setImageDrawable(((ImageModelSettingsActivity)settingsOwner.screen).getDrawable(R.drawable.radio_button_checked));
                ((ImageModelSettingsActivity)settingsOwner.screen).transcriptBuilder.setLength(0);
                ((ImageModelSettingsActivity)settingsOwner.screen).speechRecognizer.stopListening();
                ((ImageModelSettingsActivity)settingsOwner.screen).recordLabel.setText("Press to record");
                break;
            case 1:
                // Kind 1 reaches the dialog's listener through the runnable that wraps it.
                SettingsDialogClickListener dialogListener;
                // The UiActionRunnable's own target must be a SettingsDialogClickListener, or this
                // cast throws. The steps that follow run in a different order from kind 0 but end
                // in the same state.
                dialogListener = (SettingsDialogClickListener)((UiActionRunnable)target).target;
                MultiActionClickListener dialogOwner = dialogListener.owner;
                ((ImageModelSettingsActivity)dialogOwner.screen).voiceRecordButton.setImageTintList(ColorStateList.valueOf(Color.RED));
                ((ImageModelSettingsActivity)dialogOwner.screen).voiceRecordButton.setImageDrawable(((ImageModelSettingsActivity)dialogOwner.screen).getDrawable(R.drawable.radio_button_checked));
                ((ImageModelSettingsActivity)dialogOwner.screen).recording = false;
                ((ImageModelSettingsActivity)dialogOwner.screen).speechRecognizer.stopListening();
                ((ImageModelSettingsActivity)dialogOwner.screen).recordLabel.setText("Press to record");
                ((ImageModelSettingsActivity)dialogOwner.screen).transcriptBuilder.setLength(0);
                ((ImageModelSettingsActivity)dialogOwner.screen).voiceTranscriptView.setText("");
                break;
            case 2:
                // The activity reference is checked before the toast uses it as its Context. If
                // the reference has been cleared, the toast is skipped.
                if (((SaveBitmapTarget)target).holder.activity.activityRef.get() == null) {
                    break;
                }
                Toast.makeText((Context)((SaveBitmapTarget)target).holder.activity.activityRef.get(), "Image downloaded", Toast.LENGTH_SHORT).show();
                break;
            // Kind 3 hides the main activity's tab bar with GONE, so the tab bar also gives up its
            // layout space.
            case 3:
                ((MainActivity)target).tabLayout.setVisibility(View.GONE);
                break;
            case 4:
                ManageSubscriptionActivity manageActivity;
                // Kind 4 rebuilds the subscription screen from the activity's flags in six passes.
                // Later passes can override the visibility that earlier ones gave
                // standardTierLayout and premiumTierLayout, so the order matters. For example,
                // with isPremium false and standardLifetime true, the first pass hides
                // standardTierLayout, the third shows it again, and the fifth keeps it visible
                // along with the credit section.
                manageActivity = (ManageSubscriptionActivity)target;

                // The standard block and its start and end texts appear only when isPremium is
                // set. Its auto-renew note needs isStandard as well.
                if(manageActivity.isPremium) {
                    manageActivity.standardTierLayout.setVisibility(View.VISIBLE);
                    manageActivity.standardTierSubscriptionLayout.setVisibility(View.VISIBLE);
                    manageActivity.standardTierStartText.setText("Started on: " + manageActivity.premiumExpiry);
                    manageActivity.standardTierEndText.setText("Ends on: " + manageActivity.standardExpiry);

                    if(manageActivity.isStandard) {
                        manageActivity.standardTierAutoRenewText.setVisibility(View.VISIBLE);
                    } else {
                        manageActivity.standardTierAutoRenewText.setVisibility(View.GONE);
                    }
                }

                else {
                    // With isPremium unset, every standard subscription view is hidden and its
                    // texts are emptied, so no values from an earlier run remain on screen.
                    manageActivity.standardTierLayout.setVisibility(View.GONE);
                    manageActivity.standardTierSubscriptionLayout.setVisibility(View.GONE);
                    manageActivity.standardTierAutoRenewText.setVisibility(View.GONE);
                    manageActivity.standardTierStartText.setText("");
                    manageActivity.standardTierEndText.setText("");
                }

                // The premium block follows the same pattern, keyed on premiumAutoRenew. Its
                // auto-renew note shows only when standardAutoRenew is true and premiumLifetime is
                // false.
                if(manageActivity.premiumAutoRenew) {
                    manageActivity.premiumTierLayout.setVisibility(View.VISIBLE);
                    manageActivity.premiumTierSubscriptionLayout.setVisibility(View.VISIBLE);
                    manageActivity.premiumTierStartText.setText("Started on: " + manageActivity.standardPrice);
                    manageActivity.premiumTierEndText.setText("Ends on: " + manageActivity.premiumPrice);

                    if(manageActivity.standardAutoRenew == false || manageActivity.premiumLifetime == true) {
                        manageActivity.premiumTierAutoRenewText.setVisibility(View.GONE);
                    } else {
                        manageActivity.premiumTierAutoRenewText.setVisibility(View.VISIBLE);
                    }
                }

                else {
                    manageActivity.premiumTierLayout.setVisibility(View.GONE);
                    manageActivity.premiumTierSubscriptionLayout.setVisibility(View.GONE);
                    manageActivity.premiumTierAutoRenewText.setVisibility(View.GONE);
                    manageActivity.premiumTierStartText.setText("");
                    manageActivity.premiumTierEndText.setText("");
                }

                // The lifetime section of the standard block is keyed on standardLifetime. When
                // that flag is off, the whole block is hidden only if isPremium is also off, so a
                // block that the first pass showed stays visible.
                if(manageActivity.standardLifetime) {
                    manageActivity.standardTierLayout.setVisibility(View.VISIBLE);
                    manageActivity.standardTierLifetimeLayout.setVisibility(View.VISIBLE);
                    manageActivity.standardTierLifetimeStartText.setText("Started on: " + manageActivity.premiumPlanName);
                } else {
                    if(!manageActivity.isPremium) {
                        manageActivity.standardTierLayout.setVisibility(View.GONE);
                    }

                    manageActivity.standardTierLifetimeLayout.setVisibility(View.GONE);
                    manageActivity.standardTierLifetimeStartText.setText("");
                }

                // The premium lifetime section follows the same rule, keyed on isLoading. It hides
                // the premium block only when premiumAutoRenew is also off.
                if(manageActivity.isLoading) {
                    manageActivity.premiumTierLayout.setVisibility(View.VISIBLE);
                    manageActivity.premiumTierLifetimeLayout.setVisibility(View.VISIBLE);
                    manageActivity.premiumTierLifetimeStartText.setText("Started on: " + manageActivity.standardPlanName);
                } else {
                    if(!manageActivity.premiumAutoRenew) {
                        manageActivity.premiumTierLayout.setVisibility(View.GONE);
                    }

                    manageActivity.premiumTierLifetimeLayout.setVisibility(View.GONE);
                    manageActivity.premiumTierLifetimeStartText.setText("");
                }

                // The standard credit section shows when either flag is set. The progress bar gets
                // the credit truncated to int, so 19.75 becomes 19, while the text keeps two
                // decimals in the default locale, as in 19.75 / 100 %.
                if(manageActivity.isPremium || manageActivity.standardLifetime) {
                    manageActivity.standardTierLayout.setVisibility(View.VISIBLE);
                    manageActivity.standardTierCreditLayout.setVisibility(View.VISIBLE);
                    manageActivity.standardTierCreditIndicator.setProgress((int) manageActivity.premiumCredit);
                    manageActivity.standardTierCreditText.setText(String.format("%.2f / 100 %%", manageActivity.premiumCredit));

                    // The buy-credit button appears only below 20, so a credit of 19.99 shows it
                    // and exactly 20 hides it.
                    if(manageActivity.premiumCredit < 20) {
                        manageActivity.standardTierBuyCreditButton.setVisibility(View.VISIBLE);
                    } else {
                        manageActivity.standardTierBuyCreditButton.setVisibility(View.GONE);
                    }
                }

                else {
                    // With neither flag set, the credit views are reset to zero and hidden.
                    manageActivity.standardTierLayout.setVisibility(View.GONE);
                    manageActivity.standardTierCreditLayout.setVisibility(View.GONE);
                    manageActivity.standardTierCreditIndicator.setProgress(0);
                    manageActivity.standardTierCreditText.setText("0 / 0");
                    manageActivity.standardTierBuyCreditButton.setVisibility(View.GONE);
                }

                // The premium credit section mirrors the standard one. It is keyed on
                // premiumAutoRenew or isLoading and reads standardCredit for both the bar and the
                // text.
                if(manageActivity.premiumAutoRenew || manageActivity.isLoading) {
                    manageActivity.premiumTierLayout.setVisibility(View.VISIBLE);
                    manageActivity.premiumTierCreditLayout.setVisibility(View.VISIBLE);
                    manageActivity.premiumTierCreditIndicator.setProgress((int) manageActivity.standardCredit);
                    manageActivity.premiumTierCreditText.setText(String.format("%.2f / 100 %%", manageActivity.standardCredit));

                    if(manageActivity.standardCredit < 20) {
                        manageActivity.premiumTierBuyCreditButton.setVisibility(View.VISIBLE);
                    } else {
                        manageActivity.premiumTierBuyCreditButton.setVisibility(View.GONE);
                    }
                }

                else {
                    manageActivity.premiumTierLayout.setVisibility(View.GONE);
                    manageActivity.premiumTierCreditLayout.setVisibility(View.GONE);
                    manageActivity.premiumTierCreditIndicator.setProgress(0);
                    manageActivity.premiumTierCreditText.setText("0 / 0");
                    manageActivity.premiumTierBuyCreditButton.setVisibility(View.GONE);
                }

                // The overlay is turned off last, after all six passes have set the views.
                manageActivity.setOverlayVisible(false);
                break;
            // Kind 5 reloads the saved chats and then stops the pull-to-refresh spinner. The null
            // check covers a fragment whose SwipeRefreshLayout has not been set.
            case 5:
                ((SavedFragment)target).fetchChats();
                if(((SavedFragment)target).swipeRefreshLayout != null) {
                    ((SavedFragment)target).swipeRefreshLayout.setRefreshing(false);
                }
                break;
            // Kind 6 does the same as kind 5, reaching the fragment through a SavedChatCallback.
            case 6:
                ((SavedChatCallback)target).fragment.fetchChats();
                if(((SavedChatCallback)target).fragment.swipeRefreshLayout != null) {
                    ((SavedChatCallback)target).fragment.swipeRefreshLayout.setRefreshing(false);
                }
                break;
            // Kind 7 cancels the dialog passed as target.
            case 7:
                ((DialogInterface)target).cancel();
                break;
            // Kind 8 shows the standard plan tag as a weekly price. It also inserts the same tag
            // into both placeholders of the billing notice, once as the first charge and once as
            // the renewal amount.
            case 8:
                ((PlanLoadCallback)target).fragment.weeklyPrice.setText(((PlanLoadCallback)target).fragment.standardPlanTag + " / week");
                ((PlanLoadCallback)target).fragment.billingInfoText.setText(String.format("Initial access to the app is free with limited features. When you subscribe to the Standard Plan, you will be charged %s upon confirmation of your purchase. This subscription auto-renews at %s per week until cancelled. You can manage or cancel your subscription at any time through your Google Play account settings.", ((PlanLoadCallback)target).fragment.standardPlanTag, ((PlanLoadCallback)target).fragment.standardPlanTag));
                break;
            // Kind 9 puts weeklyPlanTag into the fragment's lifetime price label unchanged, with
            // no suffix.
            case 9:
                ((PlanLoadCallback)target).fragment.lifetimePrice.setText(((PlanLoadCallback)target).fragment.weeklyPlanTag);
                break;
            // Kind 10 appends " / week" to the activity's standardPlanTag, matching what kind 8
            // does for the fragment.
            case 10:
                ((SubscriptionPlanCallback)target).activity.weeklyPrice.setText(((SubscriptionPlanCallback)target).activity.standardPlanTag + " / week");
                break;
            // Kind 11 first casts the callback's activity field to SubscriptionActivity, then
            // shows its weeklyPlanTag unchanged.
            case 11:
                ((SubscriptionActivity)((ProductDetailsCallback)target).activity).lifetimePrice.setText(((SubscriptionActivity)((ProductDetailsCallback)target).activity).weeklyPlanTag);
                break;
            // Kinds 12 to 16 and the default each restore one voice's demo button to the volume
            // icon and clear the shared isPlaying flag. Kind 12 handles onyx, 13 nova, 14 shimmer,
            // 15 alloy and 16 echo.
            case 12:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.onyxDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
            case 13:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.novaDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
            case 14:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.shimmerDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
            case 15:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.alloyDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
            case 16:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.echoDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
            // Any kind not matched above lands here and resets the fable button, so an
            // out-of-range kind still needs a SpeechCompletionListener target.
            default:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.fableDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
        }
    }
}
