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

/**
 * One runnable type for many UI updates; kind picks the branch and decides which type target is
 * cast to. A wrong pairing throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;

        switch(kind)
        {
            case 0:
                // Kinds 0 and 1 stop voice recording on the image settings screen, reached through
                // different wrapper objects. Both leave the same state: a red record button, an
                // empty transcript, and the recognizer stopped.
                androidx.appcompat.widget.c_2 settingsOwner;
                settingsOwner = ((SettingsDialogClickListener)target).owner;
                ((ImageModelSettingsActivity)settingsOwner.c).recording = false;
                ((ImageModelSettingsActivity)settingsOwner.c).voiceRecordButton.setImageTintList(ColorStateList.valueOf(Color.RED));
                ((ImageModelSettingsActivity)settingsOwner.c).voiceTranscriptView.setText("");
                ((ImageModelSettingsActivity)settingsOwner.c).voiceRecordButton.setImageDrawable(((ImageModelSettingsActivity)settingsOwner.c).getDrawable(R.drawable.radio_button_checked));
                ((ImageModelSettingsActivity)settingsOwner.c).transcriptBuilder.setLength(0);
                ((ImageModelSettingsActivity)settingsOwner.c).speechRecognizer.stopListening();
                ((ImageModelSettingsActivity)settingsOwner.c).recordLabel.setText("Press to record");
                break;
            case 1:
                // Kind 1 reaches the dialog's listener through the runnable that wraps it.
                SettingsDialogClickListener dialogShowListener;
                dialogShowListener = (SettingsDialogClickListener)((androidx.activity.k_2)target).b;
                androidx.appcompat.widget.c_2 dialogOwner = dialogShowListener.owner;
                ((ImageModelSettingsActivity)dialogOwner.c).voiceRecordButton.setImageTintList(ColorStateList.valueOf(Color.RED));
                ((ImageModelSettingsActivity)dialogOwner.c).voiceRecordButton.setImageDrawable(((ImageModelSettingsActivity)dialogOwner.c).getDrawable(R.drawable.radio_button_checked));
                ((ImageModelSettingsActivity)dialogOwner.c).recording = false;
                ((ImageModelSettingsActivity)dialogOwner.c).speechRecognizer.stopListening();
                ((ImageModelSettingsActivity)dialogOwner.c).recordLabel.setText("Press to record");
                ((ImageModelSettingsActivity)dialogOwner.c).transcriptBuilder.setLength(0);
                ((ImageModelSettingsActivity)dialogOwner.c).voiceTranscriptView.setText("");
                break;
            case 2:
                // The context is read from a weak reference, so it may be null if the screen is
                // gone.
                if (((SaveBitmapTarget)target).holder.activity.activityRef.get() == null) {
                    break;
                }
                Toast.makeText((Context)((SaveBitmapTarget)target).holder.activity.activityRef.get(), "Image downloaded", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                ((MainActivity)target).tabLayout.setVisibility(View.GONE);
                break;
            case 4:
                ManageSubscriptionActivity mSA2;
                mSA2 = (ManageSubscriptionActivity)target;

                // Kind 4 rebuilds the subscription screen from flags. Layouts are shown and hidden
                // in several passes, so later blocks can override earlier ones. Keep the order.
                if(mSA2.isPremium) {
                    mSA2.standardTierLayout.setVisibility(View.VISIBLE);
                    mSA2.standardTierSubscriptionLayout.setVisibility(View.VISIBLE);
                    mSA2.standardTierStartText.setText("Started on: " + mSA2.premiumExpiry);
                    mSA2.standardTierEndText.setText("Ends on: " + mSA2.standardExpiry);

                    if(mSA2.isStandard) {
                        mSA2.standardTierAutoRenewText.setVisibility(View.VISIBLE);
                    } else {
                        mSA2.standardTierAutoRenewText.setVisibility(View.GONE);
                    }
                }

                else {
                    mSA2.standardTierLayout.setVisibility(View.GONE);
                    mSA2.standardTierSubscriptionLayout.setVisibility(View.GONE);
                    mSA2.standardTierAutoRenewText.setVisibility(View.GONE);
                    mSA2.standardTierStartText.setText("");
                    mSA2.standardTierEndText.setText("");
                }

                if(mSA2.premiumAutoRenew) {
                    mSA2.premiumTierLayout.setVisibility(View.VISIBLE);
                    mSA2.premiumTierSubscriptionLayout.setVisibility(View.VISIBLE);
                    mSA2.premiumTierStartText.setText("Started on: " + mSA2.standardPrice);
                    mSA2.premiumTierEndText.setText("Ends on: " + mSA2.premiumPrice);

                    if(mSA2.standardAutoRenew == false || mSA2.premiumLifetime == true) {
                        mSA2.premiumTierAutoRenewText.setVisibility(View.GONE);
                    } else {
                        mSA2.premiumTierAutoRenewText.setVisibility(View.VISIBLE);
                    }
                }

                else {
                    mSA2.premiumTierLayout.setVisibility(View.GONE);
                    mSA2.premiumTierSubscriptionLayout.setVisibility(View.GONE);
                    mSA2.premiumTierAutoRenewText.setVisibility(View.GONE);
                    mSA2.premiumTierStartText.setText("");
                    mSA2.premiumTierEndText.setText("");
                }

                // Without the lifetime flag, the shared standard layout is hidden only when
                // isPremium is also false, so the earlier block's visibility is kept.
                if(mSA2.standardLifetime) {
                    mSA2.standardTierLayout.setVisibility(View.VISIBLE);
                    mSA2.standardTierLifetimeLayout.setVisibility(View.VISIBLE);
                    mSA2.standardTierLifetimeStartText.setText("Started on: " + mSA2.premiumPlanName);
                } else {
                    if(!mSA2.isPremium) {
                        mSA2.standardTierLayout.setVisibility(View.GONE);
                    }

                    mSA2.standardTierLifetimeLayout.setVisibility(View.GONE);
                    mSA2.standardTierLifetimeStartText.setText("");
                }

                if(mSA2.isLoading) {
                    mSA2.premiumTierLayout.setVisibility(View.VISIBLE);
                    mSA2.premiumTierLifetimeLayout.setVisibility(View.VISIBLE);
                    mSA2.premiumTierLifetimeStartText.setText("Started on: " + mSA2.standardPlanName);
                } else {
                    // Same rule for the premium layout, which stays visible while premiumAutoRenew
                    // is set.
                    if(!mSA2.premiumAutoRenew) {
                        mSA2.premiumTierLayout.setVisibility(View.GONE);
                    }

                    mSA2.premiumTierLifetimeLayout.setVisibility(View.GONE);
                    mSA2.premiumTierLifetimeStartText.setText("");
                }

                // The tier shows credit when either of its flags is set.
                if(mSA2.isPremium || mSA2.standardLifetime) {
                    mSA2.standardTierLayout.setVisibility(View.VISIBLE);
                    mSA2.standardTierCreditLayout.setVisibility(View.VISIBLE);
                    // Progress takes the credit truncated to int, while the text keeps two
                    // decimals, e.g. 19.996 gives progress 19 and text "20.00 / 100 %". The buy
                    // button compares the raw value, so it still shows at 19.996.
                    mSA2.standardTierCreditIndicator.setProgress((int) mSA2.premiumCredit);
                    mSA2.standardTierCreditText.setText(String.format("%.2f / 100 %%", mSA2.premiumCredit));

                    if(mSA2.premiumCredit < 20) {
                        mSA2.standardTierBuyCreditButton.setVisibility(View.VISIBLE);
                    } else {
                        mSA2.standardTierBuyCreditButton.setVisibility(View.GONE);
                    }
                }

                else {
                    mSA2.standardTierLayout.setVisibility(View.GONE);
                    mSA2.standardTierCreditLayout.setVisibility(View.GONE);
                    mSA2.standardTierCreditIndicator.setProgress(0);
                    mSA2.standardTierCreditText.setText("0 / 0");
                    mSA2.standardTierBuyCreditButton.setVisibility(View.GONE);
                }

                if(mSA2.premiumAutoRenew || mSA2.isLoading) {
                    mSA2.premiumTierLayout.setVisibility(View.VISIBLE);
                    mSA2.premiumTierCreditLayout.setVisibility(View.VISIBLE);
                    mSA2.premiumTierCreditIndicator.setProgress((int) mSA2.standardCredit);
                    mSA2.premiumTierCreditText.setText(String.format("%.2f / 100 %%", mSA2.standardCredit));

                    if(mSA2.standardCredit < 20) {
                        mSA2.premiumTierBuyCreditButton.setVisibility(View.VISIBLE);
                    } else {
                        mSA2.premiumTierBuyCreditButton.setVisibility(View.GONE);
                    }
                }

                else {
                    mSA2.premiumTierLayout.setVisibility(View.GONE);
                    mSA2.premiumTierCreditLayout.setVisibility(View.GONE);
                    mSA2.premiumTierCreditIndicator.setProgress(0);
                    mSA2.premiumTierCreditText.setText("0 / 0");
                    mSA2.premiumTierBuyCreditButton.setVisibility(View.GONE);
                }

                // Loading is cleared only after every view has been updated.
                mSA2.setLoading(false);
                break;
            case 5:
                ((SavedFragment)target).fetchChats();
                if(((SavedFragment)target).swipeRefreshLayout != null) {
                    ((SavedFragment)target).swipeRefreshLayout.setRefreshing(false);
                }
                break;
            case 6:
                ((SavedChatCallback)target).fragment.fetchChats();
                if(((SavedChatCallback)target).fragment.swipeRefreshLayout != null) {
                    ((SavedChatCallback)target).fragment.swipeRefreshLayout.setRefreshing(false);
                }
                break;
            case 7:
                ((DialogInterface)target).cancel();
                break;
            case 8:
                ((PlanLoadCallback)target).fragment.weeklyPrice.setText(((PlanLoadCallback)target).fragment.standardPlanTag + " / week");
                ((PlanLoadCallback)target).fragment.billingInfoText.setText(String.format("Initial access to the app is free with limited features. When you subscribe to the Standard Plan, you will be charged %s upon confirmation of your purchase. This subscription auto-renews at %s per week until cancelled. You can manage or cancel your subscription at any time through your Google Play account settings.", ((PlanLoadCallback)target).fragment.standardPlanTag, ((PlanLoadCallback)target).fragment.standardPlanTag));
                break;
            case 9:
                ((PlanLoadCallback)target).fragment.lifetimePrice.setText(((PlanLoadCallback)target).fragment.weeklyPlanTag);
                break;
            case 10:
                ((SubscriptionPlanCallback)target).activity.weeklyPrice.setText(((SubscriptionPlanCallback)target).activity.standardPlanTag + " / week");
                break;
            case 11:
                ((SubscriptionActivity)((ProductDetailsCallback)target).activity).lifetimePrice.setText(((SubscriptionActivity)((ProductDetailsCallback)target).activity).weeklyPlanTag);
                break;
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
            default:
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.fableDemoButton.setImageResource(R.drawable.volume_up);
                ((VoiceSelectionClickListener)((SpeechCompletionListener)target).clickListener).activity.isPlaying = false;
                break;
        }
    }
}
