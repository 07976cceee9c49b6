/*
 * Applies one plan choice to a subscription screen when this Runnable is run. kind picks the
 * target: 2 means a SubscribeDialogFragment, and any other number means a SubscriptionActivity.
 * value picks the option: 1 selects the weekly card and 2 the lifetime card. run stores value in
 * the target's lifetimeCount and then reads the target's weeklyCount to choose Standard texts
 * (weeklyCount 1) or Premium texts (any other number). The activity path also reads currentPlan
 * and several flags to mark plans already owned. The dialog path ends by scheduling a DelayedTask,
 * the activity path by calling setOverlayVisible(false).
 */
package app.subscription;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.tasks.DelayedTask;

import java.lang.ref.Reference;

import store.dynamicapps.aimaven.R;
import store.dynamicapps.aimaven.SubscribeDialogFragment;
import store.dynamicapps.aimaven.SubscriptionActivity;

/**
 * Holds three final fields set once by the constructor, so the same task can be posted and run
 * more than once with the same effect. Every step in run touches views, so by the Android view
 * rules it must run on the main thread; the dialog path's follow-up is posted to the main looper
 * for the same reason.
 */
public final class SubscriptionUiTask implements Runnable {
    /**
     * Only the number 2 routes to the dialog branch. Every other number, including 0 and
     * negatives, routes to the activity branch and casts target to SubscriptionActivity. A target
     * of the wrong type fails with ClassCastException at the first cast, before any view changes.
     */
    public final int kind;
    /**
     * Typed as Object because it holds one of two unrelated screen classes. The task keeps a
     * strong reference to it until it runs.
     */
    public final Object target;
    /**
     * The option to apply. Only 1 and 2 change any view. Any other number still overwrites the
     * target's lifetimeCount and still reaches the trailing step of its branch: scheduling in the
     * dialog case, hiding the overlay in the activity case.
     */
    public final int value;

    /**
     * Parameters come in the order target, value, kind, which differs from the field order.
     * Because value and kind are both int, passing them swapped compiles without error and sends
     * the task down the wrong branch.
     */
    public SubscriptionUiTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * Each case ends with return rather than break, so no code runs after the switch.
     */
    @Override
    public final void run() {
        // kind selects what the target is and how value is applied to it
        switch (this.kind) {
            // Dialog path. It uses the fragment's newUser flag for the trial text and has no
            // owned-plan states: no active drawables and no Manage button.
            case 2: {
                // The cast happens once here, so a target of the wrong type throws before
                // lifetimeCount is written.
                SubscribeDialogFragment fragment = (SubscribeDialogFragment) this.target;
                // Written before any check on value, so the field always holds the last requested
                // option, even an unsupported one such as 0 or 3.
                fragment.lifetimeCount = this.value;
                // Each inner tier branch assigns this, so it is definitely assigned before the
                // shared setText that follows within the same value branch.
                String billingText;
                // Option 1 selects the weekly card. The check mark moves onto the weekly indicator
                // and off the lifetime indicator.
                if (this.value == 1) {
                    // Both drawables are loaded once, with a null theme, and reused by several
                    // views in the steps below.
                    Resources resources = fragment.getResources();
                    Drawable checkedOption = ResourcesCompat.getDrawable(resources, R.drawable.subscription_option_bordered_layout_checked, null);
                    Drawable uncheckedCircle = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_checkbox_circle_shape_unchecked, null);
                    // The weekly indicator first gets the checked option shape; its image is the
                    // check mark set next.
                    fragment.weeklySelectIndicator.setBackground(checkedOption);
                    fragment.weeklySelectIndicator.setImageResource(R.drawable.check_for_subscription);
                    // Passing null to setImageDrawable removes any check image the lifetime
                    // indicator showed from an earlier lifetime selection.
                    fragment.lifetimeSelectIndicator.setBackground(uncheckedCircle);
                    fragment.lifetimeSelectIndicator.setImageDrawable(null);
                    // weeklyCount 1 selects the Standard tier texts. Any other value, including 0,
                    // selects the Premium texts in the else branch.
                    if (fragment.weeklyCount == 1) {
                        Drawable weeklyBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                        // The whole weekly card gets the checked border. The lifetime card gets
                        // the unchecked border a few steps below, so exactly one card looks
                        // selected.
                        fragment.weeklyOptionLayout.setBackground(weeklyBackground);
                        fragment.weeklyCurrentLabel.setVisibility(View.GONE);
                        // This color appears on every purchase-style button in this file. The
                        // activity path uses "#2f81f7" for its Manage buttons instead.
                        fragment.subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                        fragment.subscribeButton.setText("Subscribe to Standard Weekly");
                        // This replaces the background set above, so the weekly indicator ends as
                        // the unchecked circle while keeping the check image.
                        fragment.weeklySelectIndicator.setBackground(uncheckedCircle);
                        Drawable lifetimeBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                        fragment.lifetimeOptionLayout.setBackground(lifetimeBackground);
                        fragment.lifetimeCurrentLabel.setVisibility(View.GONE);
                        // Sets the same unchecked circle as above, so the lifetime indicator's
                        // background does not change here.
                        fragment.lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        fragment.selectedTitleText.setText("Unlock standard access");
                        fragment.standardAccessLabel.setText("You'll get instant access to:");
                        // The trial prefix below depends on newUser and on lifetimeDetails being
                        // non-null, even though it is shown on the weekly price.
                        TextView weeklyPriceView = fragment.weeklyPrice;
                        String trialPrefix = "";
                        // Trace: with newUser true, lifetimeDetails set and standardPlanTag
                        // "$1.99", weeklyPrice reads "Try 3 Days Free", a line break, then "Then
                        // $1.99 / week". If either condition fails, it reads "$1.99 / week".
                        if (fragment.newUser && fragment.lifetimeDetails != null) {
                            trialPrefix = "Try 3 Days Free\nThen ";
                        }
                        weeklyPriceView.setText(trialPrefix + fragment.standardPlanTag + " / week");
                        // In the Standard tier the lifetime card shows weeklyPlanTag; the Premium
                        // tier shows lifetimePlanTag there.
                        fragment.lifetimePrice.setText(fragment.weeklyPlanTag);
                        // Both %s slots receive standardPlanTag, so the first charge and the
                        // renewal amount always show the same string. String.format uses the
                        // default locale, which does not matter here since only %s is used.
                        billingText = String.format("Initial access to the app is free with limited features. When you subscribe to the Standard Plan, you will be charged %s upon confirmation of your purchase. This subscription auto-renews at %s per week until cancelled. You can manage or cancel your subscription at any time through your Google Play account settings.", new Object[]{fragment.standardPlanTag, fragment.standardPlanTag});
                    } else {
                        // Premium tier for the weekly option. It sets the same card backgrounds
                        // and indicators as the Standard branch but different texts and prices.
                        Drawable weeklyBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                        fragment.weeklyOptionLayout.setBackground(weeklyBackground);
                        fragment.weeklyCurrentLabel.setVisibility(View.GONE);
                        fragment.subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                        fragment.subscribeButton.setText("Subscribe to Premium weekly");
                        fragment.weeklySelectIndicator.setBackground(uncheckedCircle);
                        Drawable lifetimeBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                        fragment.lifetimeOptionLayout.setBackground(lifetimeBackground);
                        fragment.lifetimeCurrentLabel.setVisibility(View.GONE);
                        fragment.lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        // StyleSpan(1) is Typeface.BOLD, and flag 33 is
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Trace: "Everything " has 11 chars and
                        // "in " has 3, so "Standard" starts at 14 and its 8 chars end at 22. Only
                        // that word is bold. If the text is edited, the indices must be recounted,
                        // or setSpan throws IndexOutOfBoundsException once they pass the text
                        // length.
                        SpannableString spannableString = new SpannableString("Everything in Standard, and:");
                        spannableString.setSpan(new StyleSpan(1), 14, 22, 33);
                        fragment.selectedTitleText.setText("Unlock premium access");
                        // The Premium tier writes premiumAccessLabel and the Standard tier writes
                        // standardAccessLabel. Whichever label is not written keeps its earlier
                        // text.
                        fragment.premiumAccessLabel.setText(spannableString);
                        // The Premium weekly price never gets the trial prefix.
                        fragment.weeklyPrice.setText(fragment.premiumPlanTag + " / week");
                        fragment.lifetimePrice.setText(fragment.lifetimePlanTag);
                        // Both slots receive premiumPlanTag, the same amount for the first charge
                        // and the renewal.
                        billingText = String.format("Initial access to the app is free with limited features. When you subscribe to the Premium Plan, you will be charged %s upon confirmation of your purchase. This subscription auto-renews at %s per week until cancelled. You can manage or cancel your subscription at any time through your Google Play account settings.", new Object[]{fragment.premiumPlanTag, fragment.premiumPlanTag});
                    }
                    // Set once after the tier branches, so both tiers share this single write.
                    fragment.billingInfoText.setText(billingText);
                } else if (this.value == 2) {
                    Resources resources = fragment.getResources();
                    // Reloaded here because the weekly branch's locals are out of scope.
                    Drawable checkedOption = ResourcesCompat.getDrawable(resources, R.drawable.subscription_option_bordered_layout_checked, null);
                    Drawable uncheckedCircle = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_checkbox_circle_shape_unchecked, null);
                    // The weekly indicator is cleared first, then the lifetime indicator gets the
                    // check image and checked shape.
                    fragment.weeklySelectIndicator.setBackground(uncheckedCircle);
                    fragment.weeklySelectIndicator.setImageDrawable(null);
                    fragment.lifetimeSelectIndicator.setImageResource(R.drawable.check_for_subscription);
                    fragment.lifetimeSelectIndicator.setBackground(checkedOption);
                    // Same tier test as the weekly option: weeklyCount 1 selects Standard texts.
                    if (fragment.weeklyCount == 1) {
                        // The weekly card is unchecked and the lifetime card checked, the reverse
                        // of option 1.
                        Drawable weeklyBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                        fragment.weeklyOptionLayout.setBackground(weeklyBackground);
                        fragment.weeklyCurrentLabel.setVisibility(View.GONE);
                        fragment.weeklySelectIndicator.setBackground(uncheckedCircle);
                        Drawable lifetimeBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                        fragment.lifetimeOptionLayout.setBackground(lifetimeBackground);
                        fragment.lifetimeCurrentLabel.setVisibility(View.GONE);
                        // The button text names the lifetime purchase for the Standard tier.
                        fragment.subscribeButton.setText("Get Standard Lifetime Access");
                        fragment.subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                        // This replaces the checked shape set above, so the lifetime indicator
                        // ends with the unchecked circle and the check image.
                        fragment.lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        fragment.selectedTitleText.setText("Unlock standard access");
                        fragment.standardAccessLabel.setText("You'll get instant access to:");
                        // Even with the lifetime option selected, the weekly price keeps the same
                        // trial rule as option 1.
                        TextView weeklyPriceView = fragment.weeklyPrice;
                        String trialPrefix = "";
                        if (fragment.newUser && fragment.lifetimeDetails != null) {
                            trialPrefix = "Try 3 Days Free\nThen ";
                        }
                        weeklyPriceView.setText(trialPrefix + fragment.standardPlanTag + " / week");
                        // As in option 1, the Standard tier shows weeklyPlanTag on the lifetime
                        // card.
                        fragment.lifetimePrice.setText(fragment.weeklyPlanTag);
                        // One %s, filled with weeklyPlanTag, the same tag shown on the lifetime
                        // card above, so the quoted charge matches the displayed price.
                        billingText = String.format("Initial access to the app is free with limited features. When you purchase Standard Lifetime access, you will be charged %s upon confirmation of your purchase. Lifetime access means you will not be charged any recurring fees. You can manage your purchase through your Google Play account settings.", new Object[]{fragment.weeklyPlanTag});
                    } else {
                        // Premium tier for the lifetime option.
                        Drawable weeklyBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                        fragment.weeklyOptionLayout.setBackground(weeklyBackground);
                        fragment.weeklyCurrentLabel.setVisibility(View.GONE);
                        fragment.weeklySelectIndicator.setBackground(uncheckedCircle);
                        Drawable lifetimeBackground = ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                        fragment.lifetimeOptionLayout.setBackground(lifetimeBackground);
                        fragment.lifetimeCurrentLabel.setVisibility(View.GONE);
                        fragment.subscribeButton.setText("Get Premium Lifetime Access");
                        fragment.subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                        fragment.lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        // Same bold span as before: indices 14 to 22 cover "Standard".
                        SpannableString spannableString = new SpannableString("Everything in Standard, and:");
                        spannableString.setSpan(new StyleSpan(1), 14, 22, 33);
                        fragment.selectedTitleText.setText("Unlock premium access");
                        fragment.premiumAccessLabel.setText(spannableString);
                        fragment.weeklyPrice.setText(fragment.premiumPlanTag + " / week");
                        fragment.lifetimePrice.setText(fragment.lifetimePlanTag);
                        // Filled with lifetimePlanTag, which matches the lifetime card's price in
                        // this tier.
                        billingText = String.format("Initial access to the app is free with limited features. When you purchase Premium Lifetime access, you will be charged %s upon confirmation of your purchase. Lifetime access means you will not be charged any recurring fees. You can manage your purchase through your Google Play account settings.", new Object[]{fragment.lifetimePlanTag});
                    }
                    // One shared write covers both lifetime tiers.
                    fragment.billingInfoText.setText(billingText);
                }
                // The follow-up task is posted only while the host reference still holds an
                // object. It runs on the main looper one second (1000 ms) later, so the fragment
                // may already be gone by then, and DelayedTask receives kind 23.
                Reference<?> hostRef = fragment.activityRef;
                // Both a null activityRef and a cleared reference skip scheduling, so nothing is
                // queued once the host object has been collected.
                if (hostRef != null && hostRef.get() != null) {
                    // A new Handler bound to the main looper is created each time, so the
                    // DelayedTask runs on the UI thread whichever thread ran this task.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(fragment, 23), 1000L);
                }
                // This is reached for any value, so even an unsupported option still schedules the
                // follow-up.
                return;
            }
            // Activity path, used for every kind except 2. Unlike the dialog, it shows owned plans
            // with active drawables, current-plan labels and Manage buttons, based on currentPlan,
            // weeklyFlag, lifetimeFlag and downgradeFlag.
            default: {
                ((SubscriptionActivity) this.target).lifetimeCount = this.value;
                // Assigned in both tier branches of each option before the shared setText.
                String billingText;
                // Weekly option. The indicators are set as in the dialog before the tier checks
                // adjust them.
                if (this.value == 1) {
                    Resources resources = ((SubscriptionActivity) this.target).getResources();
                    Drawable checkedOption = ResourcesCompat.getDrawable(resources, R.drawable.subscription_option_bordered_layout_checked, null);
                    Drawable uncheckedCircle = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_checkbox_circle_shape_unchecked, null);
                    // An extra circle used for indicators whose plan the user already holds.
                    Drawable activeCircle = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_checkbox_circle_shape_unchecked_active, null);
                    ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(checkedOption);
                    ((SubscriptionActivity) this.target).weeklySelectIndicator.setImageResource(R.drawable.check_for_subscription);
                    ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(uncheckedCircle);
                    ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setImageDrawable(null);
                    // weeklyCount 1 selects Standard texts, as in the dialog.
                    if (((SubscriptionActivity) this.target).weeklyCount == 1) {
                        // currentPlan is compared by calling equalsIgnoreCase on the literal, so a
                        // null currentPlan gives false rather than throwing. Trace:
                        // "Standard_Plan" matches. "premium_plan" matches only when weeklyFlag is
                        // true. "premium_plan" with weeklyFlag false goes to the else branch,
                        // which offers a switch.
                        if ("standard_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan) || ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan) && ((SubscriptionActivity) this.target).weeklyFlag)) {
                            // The weekly card gets the checked-active border, marking it as both
                            // selected and owned.
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked_active, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            // True for the standard_plan case, which shows the current-plan label.
                            // For premium_plan with weeklyFlag, the downgrade label shows instead.
                            if (!"premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan) || !((SubscriptionActivity) this.target).weeklyFlag) {
                                ((SubscriptionActivity) this.target).downgradeTextView.setVisibility(View.GONE);
                                ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.VISIBLE);
                            } else {
                                ((SubscriptionActivity) this.target).downgradeTextView.setVisibility(View.VISIBLE);
                                ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.GONE);
                            }
                            ((SubscriptionActivity) this.target).subscribeButton.setText("Manage Subscription");
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#2f81f7"));
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(activeCircle);
                        } else {
                            // The weekly Standard plan is not owned, so the card gets the plain
                            // checked border and the current-plan label is hidden.
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                            // A user on premium_plan is offered a switch; anyone else, including a
                            // null currentPlan, is offered a new subscription.
                            if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                                ((SubscriptionActivity) this.target).subscribeButton.setText("Switch Subscription to Standard Weekly");
                            } else {
                                ((SubscriptionActivity) this.target).subscribeButton.setText("Subscribe to Standard Weekly");
                            }
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(uncheckedCircle);
                        }
                        // In the Standard tier, lifetimeFlag alone decides whether the unselected
                        // lifetime card shows as owned.
                        if (((SubscriptionActivity) this.target).lifetimeFlag) {
                            // Unchecked-active means the card is owned but not selected.
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked_active, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(activeCircle);
                        } else {
                            // Not owned and not selected: plain unchecked border, with the
                            // lifetime label hidden.
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        }
                        // Holding the lifetime flag or being on standard_plan shows the Standard
                        // section as the current plan. Otherwise it shows the unlock wording.
                        if (((SubscriptionActivity) this.target).lifetimeFlag || "standard_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Standard access");
                            ((SubscriptionActivity) this.target).standardAccessLabel.setText("Your current plan. You have access to:");
                        } else {
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Unlock standard access");
                            ((SubscriptionActivity) this.target).standardAccessLabel.setText("You\'ll get instant access to:");
                        }
                        // The activity gates the trial text on pendingFlag, where the dialog uses
                        // newUser; lifetimeDetails must still be non-null.
                        TextView weeklyPriceView = ((SubscriptionActivity) this.target).weeklyPrice;
                        String trialPrefix = "";
                        if (((SubscriptionActivity) this.target).pendingFlag && ((SubscriptionActivity) this.target).lifetimeDetails != null) {
                            // With standardPlanTag "$1.99" the result is "Try 3 Days Free", a line
                            // break, then "Then $1.99 / week".
                            trialPrefix = "Try 3 Days Free\nThen ";
                        }
                        weeklyPriceView.setText(trialPrefix + ((SubscriptionActivity) this.target).standardPlanTag + " / week");
                        ((SubscriptionActivity) this.target).lifetimePrice.setText(((SubscriptionActivity) this.target).weeklyPlanTag);
                        // Same billing text as the dialog's Standard weekly case.
                        billingText = String.format("Initial access to the app is free with limited features. When you subscribe to the Standard Plan, you will be charged %s upon confirmation of your purchase. This subscription auto-renews at %s per week until cancelled. You can manage or cancel your subscription at any time through your Google Play account settings.", new Object[]{((SubscriptionActivity) this.target).standardPlanTag, ((SubscriptionActivity) this.target).standardPlanTag});
                    } else {
                        // Premium tier: on premium_plan the weekly card is marked owned and the
                        // button becomes Manage Subscription.
                        if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked_active, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).subscribeButton.setText("Manage Subscription");
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#2f81f7"));
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(activeCircle);
                            // This only ever makes the downgrade label visible. When weeklyFlag is
                            // false, and in the else branch below, the label keeps whatever
                            // visibility an earlier run left.
                            if (((SubscriptionActivity) this.target).weeklyFlag) {
                                ((SubscriptionActivity) this.target).downgradeTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Premium weekly is not owned: plain checked border, current-plan
                            // label hidden, purchase color.
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                            // A user on standard_plan is offered an upgrade; anyone else,
                            // including a null currentPlan, is offered a new Premium subscription.
                            if ("standard_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                                ((SubscriptionActivity) this.target).subscribeButton.setText("Upgrade Subscription to Premium Weekly");
                            } else {
                                ((SubscriptionActivity) this.target).subscribeButton.setText("Subscribe to Premium weekly");
                            }
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(uncheckedCircle);
                        }
                        // In the Premium tier, downgradeFlag decides whether the lifetime card
                        // shows as owned; the Standard tier uses lifetimeFlag for the same
                        // decision.
                        if (((SubscriptionActivity) this.target).downgradeFlag) {
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked_active, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(activeCircle);
                        } else {
                            // Not owned: plain unchecked border, lifetime label hidden, unchecked
                            // circle.
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        }
                        // Being on premium_plan or holding downgradeFlag shows the Premium section
                        // as the current plan.
                        if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan) || ((SubscriptionActivity) this.target).downgradeFlag) {
                            // Trace: "Your current plan. " has 19 chars and "You have access to "
                            // has 19 more (38); "everything in " adds 14 (52). "Standard"
                            // therefore spans 52 to 60 and is bolded with the same style and flags
                            // as elsewhere.
                            SpannableString spannableString = new SpannableString("Your current plan. You have access to everything in Standard, and:");
                            spannableString.setSpan(new StyleSpan(1), 52, 60, 33);
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Premium access");
                            ((SubscriptionActivity) this.target).premiumAccessLabel.setText(spannableString);
                        } else {
                            // The unlock wording uses the short text with "Standard" at indices 14
                            // to 22.
                            SpannableString spannableString = new SpannableString("Everything in Standard, and:");
                            spannableString.setSpan(new StyleSpan(1), 14, 22, 33);
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Unlock premium access");
                            ((SubscriptionActivity) this.target).premiumAccessLabel.setText(spannableString);
                        }
                        ((SubscriptionActivity) this.target).weeklyPrice.setText(((SubscriptionActivity) this.target).premiumPlanTag + " / week");
                        ((SubscriptionActivity) this.target).lifetimePrice.setText(((SubscriptionActivity) this.target).lifetimePlanTag);
                        // Same Premium billing text as the dialog, with premiumPlanTag in both
                        // slots.
                        billingText = String.format("Initial access to the app is free with limited features. When you subscribe to the Premium Plan, you will be charged %s upon confirmation of your purchase. This subscription auto-renews at %s per week until cancelled. You can manage or cancel your subscription at any time through your Google Play account settings.", new Object[]{((SubscriptionActivity) this.target).premiumPlanTag, ((SubscriptionActivity) this.target).premiumPlanTag});
                    }
                    ((SubscriptionActivity) this.target).billingInfoText.setText(billingText);
                } else if (this.value == 2) {
                    // Lifetime option on the activity. The weekly card is unselected here, so the
                    // owned markers use unchecked-active for weekly and checked-active for
                    // lifetime.
                    Resources resources = ((SubscriptionActivity) this.target).getResources();
                    Drawable checkedOption = ResourcesCompat.getDrawable(resources, R.drawable.subscription_option_bordered_layout_checked, null);
                    Drawable uncheckedCircle = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_checkbox_circle_shape_unchecked, null);
                    Drawable activeCircle = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_checkbox_circle_shape_unchecked_active, null);
                    ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(uncheckedCircle);
                    ((SubscriptionActivity) this.target).weeklySelectIndicator.setImageDrawable(null);
                    ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setImageResource(R.drawable.check_for_subscription);
                    ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(checkedOption);
                    // weeklyCount 1 selects Standard texts.
                    if (((SubscriptionActivity) this.target).weeklyCount == 1) {
                        // Only standard_plan marks the weekly card as owned here; premium_plan
                        // does not in this tier.
                        if ("standard_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked_active, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(activeCircle);
                        } else {
                            // Not owned: plain unchecked border and circle, current-plan label
                            // hidden.
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(uncheckedCircle);
                        }
                        // lifetimeFlag marks the selected lifetime card as owned and turns the
                        // button into a Manage action.
                        if (((SubscriptionActivity) this.target).lifetimeFlag) {
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked_active, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).subscribeButton.setText("Manage Lifetime Access");
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#2f81f7"));
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(activeCircle);
                        } else {
                            // Not owned: checked border with a purchase button for Standard
                            // Lifetime.
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).subscribeButton.setText("Get Standard Lifetime Access");
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        }
                        // The same current-plan test as the weekly option, so both options show
                        // the same Standard heading for a given state.
                        if (((SubscriptionActivity) this.target).lifetimeFlag || "standard_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Standard access");
                            ((SubscriptionActivity) this.target).standardAccessLabel.setText("Your current plan. You have access to:");
                        } else {
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Unlock standard access");
                            ((SubscriptionActivity) this.target).standardAccessLabel.setText("You\'ll get instant access to:");
                        }
                        // The trial prefix follows the same pendingFlag and lifetimeDetails rule
                        // as the weekly option.
                        TextView weeklyPriceView = ((SubscriptionActivity) this.target).weeklyPrice;
                        String trialPrefix = "";
                        if (((SubscriptionActivity) this.target).pendingFlag && ((SubscriptionActivity) this.target).lifetimeDetails != null) {
                            trialPrefix = "Try 3 Days Free\nThen ";
                        }
                        weeklyPriceView.setText(trialPrefix + ((SubscriptionActivity) this.target).standardPlanTag + " / week");
                        ((SubscriptionActivity) this.target).lifetimePrice.setText(((SubscriptionActivity) this.target).weeklyPlanTag);
                        // The charge quoted is weeklyPlanTag, the same tag shown on the lifetime
                        // card in this tier.
                        billingText = String.format("Initial access to the app is free with limited features. When you purchase Standard Lifetime access, you will be charged %s upon confirmation of your purchase. Lifetime access means you will not be charged any recurring fees. You can manage your purchase through your Google Play account settings.", new Object[]{((SubscriptionActivity) this.target).weeklyPlanTag, ((SubscriptionActivity) this.target).weeklyPlanTag});
                    } else {
                        // Premium tier: premium_plan marks the unselected weekly card as owned.
                        if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan)) {
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked_active, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(activeCircle);
                        } else {
                            // Not owned: plain unchecked weekly border and circle, current-plan
                            // label hidden.
                            Drawable weeklyBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_unchecked, null);
                            ((SubscriptionActivity) this.target).weeklyButton.setBackground(weeklyBackground);
                            ((SubscriptionActivity) this.target).currentPlanTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).weeklySelectIndicator.setBackground(uncheckedCircle);
                        }
                        // downgradeFlag marks the selected lifetime card as owned and turns the
                        // button into Manage Lifetime Access.
                        if (((SubscriptionActivity) this.target).downgradeFlag) {
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked_active, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.VISIBLE);
                            ((SubscriptionActivity) this.target).subscribeButton.setText("Manage Lifetime Access");
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#2f81f7"));
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(activeCircle);
                        } else {
                            // Not owned: checked border with a purchase button for Premium
                            // Lifetime.
                            Drawable lifetimeBackground = ResourcesCompat.getDrawable(((SubscriptionActivity) this.target).getResources(), R.drawable.subscription_option_bordered_layout_checked, null);
                            ((SubscriptionActivity) this.target).lifetimeButton.setBackground(lifetimeBackground);
                            ((SubscriptionActivity) this.target).currentLifetimeTextView.setVisibility(View.GONE);
                            ((SubscriptionActivity) this.target).subscribeButton.setText("Get Premium Lifetime Access");
                            ((SubscriptionActivity) this.target).subscribeButton.setBackgroundColor(Color.parseColor("#13c99c"));
                            ((SubscriptionActivity) this.target).lifetimeSelectIndicator.setBackground(uncheckedCircle);
                        }
                        // The same Premium current-plan test as the weekly option: premium_plan or
                        // downgradeFlag.
                        if ("premium_plan".equalsIgnoreCase(((SubscriptionActivity) this.target).currentPlan) || ((SubscriptionActivity) this.target).downgradeFlag) {
                            // The long text bolds "Standard" at 52 to 60, as traced for the weekly
                            // option.
                            SpannableString spannableString = new SpannableString("Your current plan. You have access to everything in Standard, and:");
                            spannableString.setSpan(new StyleSpan(1), 52, 60, 33);
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Premium access");
                            ((SubscriptionActivity) this.target).premiumAccessLabel.setText(spannableString);
                        } else {
                            // The short text bolds "Standard" at 14 to 22.
                            SpannableString spannableString = new SpannableString("Everything in Standard, and:");
                            spannableString.setSpan(new StyleSpan(1), 14, 22, 33);
                            ((SubscriptionActivity) this.target).selectedTitleText.setText("Unlock premium access");
                            ((SubscriptionActivity) this.target).premiumAccessLabel.setText(spannableString);
                        }
                        ((SubscriptionActivity) this.target).weeklyPrice.setText(((SubscriptionActivity) this.target).premiumPlanTag + " / week");
                        ((SubscriptionActivity) this.target).lifetimePrice.setText(((SubscriptionActivity) this.target).lifetimePlanTag);
                        // The charge quoted is lifetimePlanTag, which matches the lifetime card's
                        // price in the Premium tier.
                        billingText = String.format("Initial access to the app is free with limited features. When you purchase Premium Lifetime access, you will be charged %s upon confirmation of your purchase. Lifetime access means you will not be charged any recurring fees. You can manage your purchase through your Google Play account settings.", new Object[]{((SubscriptionActivity) this.target).lifetimePlanTag});
                    }
                    ((SubscriptionActivity) this.target).billingInfoText.setText(billingText);
                }
                ((SubscriptionActivity) this.target).setOverlayVisible(false);
                // Ends the activity path; nothing follows the switch.
                return;
            }
        }
    }
}
