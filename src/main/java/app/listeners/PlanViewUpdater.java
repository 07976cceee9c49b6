/*
 * Restyles the plan picker after a tab tap. Modes 0 and 1 serve the subscribe dialog and expect a
 * PlanToggleListener; mode 2 and any other value serve the subscription screen and expect a
 * SubscriptionPlanToggleListener. A listener of the wrong type throws ClassCastException at the
 * cast. Each branch shows one plan layout, hides the other, asks the scroll view to re-measure,
 * underlines the chosen tab's label and sets the heading texts. The premium branches also update
 * weeklyCount and lifetimeCount and post lifetimeCount, and the subscription-screen branches pick
 * "current plan" wording from the activity's plan flags.
 */
package app.listeners;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

public final class PlanViewUpdater implements Runnable {

    public final int mode;
    public final int activeColor;
    /**
     * Typed as the base click interface so either listener type fits; mode decides which cast is
     * made.
     */
    public final View.OnClickListener listener;
    public final int inactiveColor;

    public PlanViewUpdater(final View.OnClickListener listener, final int activeColor, final int inactiveColor, final int mode) {
        this.mode = mode;
        this.listener = listener;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final PlanToggleListener standardToggle = (PlanToggleListener) this.listener;
                final SubscribeDialogFragment standardDialog = standardToggle.fragment;
                standardDialog.premiumPlanLayout.setVisibility(View.GONE);
                standardDialog.standardPlanLayout.setVisibility(View.VISIBLE);
                // requestLayout is needed because swapping the visible layout changes the content
                // height the scroll view must measure.
                standardDialog.subscriptionScrollView.requestLayout();
                standardDialog.standardButton.setTextColor(this.activeColor);
                standardDialog.premiumButton.setTextColor(this.inactiveColor);
                final SpannableString standardText = new SpannableString("Standard");
                final UnderlineSpan standardUnderline = new UnderlineSpan();
                // The span from 0 to 8 covers the whole word "Standard". The other tab gets plain
                // text, so only the selected tab stays underlined.
                standardText.setSpan(standardUnderline, 0, 8, 0);
                standardDialog.standardButton.setText(standardText);
                standardDialog.premiumButton.setText("Premium");
                standardDialog.selectedTitleText.setText("Unlock standard access");
                standardDialog.standardAccessLabel.setText("You'll get instant access to:");
                return;
            case 1:
                final PlanToggleListener premiumToggle = (PlanToggleListener) this.listener;
                final SubscribeDialogFragment premiumDialog = premiumToggle.fragment;
                premiumDialog.premiumPlanLayout.setVisibility(View.VISIBLE);
                premiumDialog.standardPlanLayout.setVisibility(View.GONE);
                premiumDialog.subscriptionScrollView.requestLayout();
                premiumDialog.standardButton.setTextColor(this.activeColor);
                premiumDialog.premiumButton.setTextColor(this.inactiveColor);
                final SpannableString premiumText = new SpannableString("Premium");
                final UnderlineSpan premiumUnderline = new UnderlineSpan();
                // The span from 0 to 7 covers the whole word "Premium".
                premiumText.setSpan(premiumUnderline, 0, 7, 0);
                premiumDialog.premiumButton.setText(premiumText);
                premiumDialog.standardButton.setText("Standard");
                final SpannableString premiumAccessText = new SpannableString("Everything in Standard, and:");
                final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                // Indices 14 to 22 pick out "Standard" in "Everything in Standard, and:".
                // Changing the text means recomputing these offsets.
                premiumAccessText.setSpan(boldSpan, 14, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                premiumDialog.selectedTitleText.setText("Unlock premium access");
                premiumDialog.premiumAccessLabel.setText(premiumAccessText);
                // Switching from standard (weeklyCount 1) to premium resets lifetimeCount to 1. A
                // repeat premium tap leaves it as it was, and weeklyCount becomes 2 either way.
                if (premiumDialog.weeklyCount == 1) {
                    premiumDialog.lifetimeCount = 1;
                }
                premiumDialog.weeklyCount = 2;
                premiumDialog.postIntToUi(premiumDialog.lifetimeCount);
                return;
            case 2:
                final SubscriptionPlanToggleListener standardClick = (SubscriptionPlanToggleListener) this.listener;
                final SubscriptionActivity standardActivity = standardClick.activity;
                standardActivity.premiumPlanLayout.setVisibility(View.GONE);
                standardActivity.standardPlanLayout.setVisibility(View.VISIBLE);
                standardActivity.subscriptionScrollView.requestLayout();
                standardActivity.standardButton.setTextColor(this.activeColor);
                standardActivity.premiumButton.setTextColor(this.inactiveColor);
                final SpannableString activityStandardText = new SpannableString("Standard");
                final UnderlineSpan activityStandardUnderline = new UnderlineSpan();
                activityStandardText.setSpan(activityStandardUnderline, 0, 8, 0);
                standardActivity.standardButton.setText(activityStandardText);
                standardActivity.premiumButton.setText("Premium");
                // The current-plan wording is used when lifetimeFlag is set or currentPlan equals
                // "standard_plan" ignoring case, so "STANDARD_PLAN" also matches. Otherwise the
                // upsell text is shown.
                if (!standardActivity.lifetimeFlag && !"standard_plan".equalsIgnoreCase(standardActivity.currentPlan)) {
                    standardActivity.selectedTitleText.setText("Unlock standard access");
                    standardActivity.standardAccessLabel.setText("You'll get instant access to:");
                } else {
                    standardActivity.selectedTitleText.setText("Standard access");
                    standardActivity.standardAccessLabel.setText("Your current plan. You have access to:");
                }
                return;
            default:
                final SubscriptionPlanToggleListener premiumClick = (SubscriptionPlanToggleListener) this.listener;
                final SubscriptionActivity premiumActivity = premiumClick.activity;
                premiumActivity.premiumPlanLayout.setVisibility(View.VISIBLE);
                premiumActivity.standardPlanLayout.setVisibility(View.GONE);
                premiumActivity.subscriptionScrollView.requestLayout();
                premiumActivity.standardButton.setTextColor(this.activeColor);
                premiumActivity.premiumButton.setTextColor(this.inactiveColor);
                final SpannableString activityPremiumText = new SpannableString("Premium");
                final UnderlineSpan activityPremiumUnderline = new UnderlineSpan();
                activityPremiumText.setSpan(activityPremiumUnderline, 0, 7, 0);
                premiumActivity.premiumButton.setText(activityPremiumText);
                premiumActivity.standardButton.setText("Standard");
                // This premium check uses downgradeFlag and "premium_plan" instead; either one
                // switches the title and label to the current-plan wording.
                if (!premiumActivity.downgradeFlag && !"premium_plan".equalsIgnoreCase(premiumActivity.currentPlan)) {
                    final SpannableString activityPremiumAccessText = new SpannableString("Everything in Standard, and:");
                    final StyleSpan activityBoldSpan = new StyleSpan(Typeface.BOLD);
                    activityPremiumAccessText.setSpan(activityBoldSpan, 14, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    premiumActivity.selectedTitleText.setText("Unlock premium access");
                    premiumActivity.premiumAccessLabel.setText(activityPremiumAccessText);
                } else {
                    premiumActivity.selectedTitleText.setText("Premium access");
                    final SpannableString currentPlanText = new SpannableString("Your current plan. You have access to everything in Standard, and:");
                    final StyleSpan currentPlanBoldSpan = new StyleSpan(Typeface.BOLD);
                    // 52 is where "Standard" starts, after "...everything in ", and 60 is 52 plus
                    // its 8 letters; changing the sentence means recomputing both.
                    currentPlanText.setSpan(currentPlanBoldSpan, 52, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    premiumActivity.premiumAccessLabel.setText(currentPlanText);
                }
                // Here a switch from standard (weeklyCount 1) sets lifetimeCount to 2 when
                // downgradeFlag is set and to 1 otherwise. For example, weeklyCount 1 with
                // downgradeFlag true gives 2.
                if (premiumActivity.weeklyCount == 1) {
                    if (premiumActivity.downgradeFlag) {
                        premiumActivity.lifetimeCount = 2;
                    } else {
                        premiumActivity.lifetimeCount = 1;
                    }
                }
                premiumActivity.weeklyCount = 2;
                // The activity's value is posted through a static helper, while the dialog branch
                // calls an instance method on the fragment.
                SubscriptionActivity.postIntToUi(premiumActivity, premiumActivity.lifetimeCount);
                return;
        }
    }
}
