/*
 * Click handler for the tool entries of AIToolsFragment. The selector fixed at construction names
 * one tool, and each click checks the fragment's context and plan before opening that tool. Most
 * entries log a select_content analytics event and start ToolInputActivity with a numeric tool
 * extra. Entries 1 and 7 instead launch AttachFileActivity through one of the fragment's result
 * launchers, and entry 6 launches ModelSelectActivity. Plans are compared case-insensitively.
 * Image generation needs premium, entries 2 and 3 need no plan, and every other entry accepts
 * standard or premium. A failed check shows the fragment's upgrade dialog with the tier to offer.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import store.dynamicapps.aimaven.AIToolsFragment;
import store.dynamicapps.aimaven.AttachFileActivity;
import store.dynamicapps.aimaven.ModelSelectActivity;
import store.dynamicapps.aimaven.ToolInputActivity;

public final class ToolSelectListener implements View.OnClickListener {
    /**
     * The selector is not the tool id sent in the Intent. For example, selector 0 sends tool 3,
     * selector 8 sends tool 0, and selector 9 sends tool 1.
     */
    public final int selector;
    public final AIToolsFragment fragment;

    public ToolSelectListener(AIToolsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {

            case 0: {

                // With no live context, no Intent can be built, so the click is ignored.
                if(this.fragment.contextRef != null && this.fragment.contextRef.get() != null) {
                    // A null plan fails this check before any equalsIgnoreCase call. For example,
                    // "Premium" passes, while null or "basic" leads to the standard upgrade
                    // prompt.
                    if (this.fragment.currentPlan != null && (this.fragment.currentPlan.equalsIgnoreCase("standard") || this.fragment.currentPlan.equalsIgnoreCase("premium"))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "Blog post");
                        bundle.putString("content_type", "Tool select");
                        // The event is logged only after the plan check passes and before the
                        // activity starts, so blocked attempts are never counted.
                        this.fragment.analytics.logEvent("select_content", bundle);
                        Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                        intent.putExtra("tool", 3);
                        this.fragment.startActivity(intent);
                    }
                    else {
                        // The prompt offers standard, the tier that passes the check above.
                        this.fragment.showUpgradeDialog("standard");
                    }
                }

                break;
            }
            case 1: {
                if (this.fragment.contextRef == null || this.fragment.contextRef.get() == null)
                    return;
                // This is the same rule as case 0, written with early returns: a null plan, or any
                // plan other than premium or standard, shows the upgrade dialog.
                if ((this.fragment.currentPlan == null) || (!this.fragment.currentPlan.equalsIgnoreCase("premium") && !this.fragment.currentPlan.equalsIgnoreCase("standard"))) {
                    this.fragment.showUpgradeDialog("standard");
                    return;
                }
                // This entry logs no analytics event. It goes through textToolLauncher instead of
                // startActivity, so the attach screen's result returns to the launcher's
                // registered callback. userPlan is passed along with tool 8.
                Intent intent = new Intent((Context) this.fragment.contextRef.get(), AttachFileActivity.class);
                intent.putExtra("tool", 8);
                intent.putExtra("userPlan", this.fragment.currentPlan);
                this.fragment.textToolLauncher.launch(intent);
                break;
            }

            case 2: {

                // Language conversation, and research assistant in the next case, have no plan
                // check. Only the context is required.
                if(this.fragment.contextRef != null && this.fragment.contextRef.get() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "Language conversation");
                    bundle.putString("content_type", "Tool select");
                    this.fragment.analytics.logEvent("select_content", bundle);
                    Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                    intent.putExtra("tool", 4);
                    this.fragment.startActivity(intent);
                }
                break;
            }

            case 3: {

                if(this.fragment.contextRef != null && this.fragment.contextRef.get() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "Research assistant");
                    bundle.putString("content_type", "Tool select");
                    this.fragment.analytics.logEvent("select_content", bundle);
                    Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                    intent.putExtra("tool", 5);
                    this.fragment.startActivity(intent);
                }
                break;
            }

            case 4: {
                if (this.fragment.contextRef == null || this.fragment.contextRef.get() == null)
                    return;
                // Calling equalsIgnoreCase on the literal handles a null plan with no separate
                // null test: null fails both comparisons and leads to the upgrade prompt.
                if (!("standard".equalsIgnoreCase(this.fragment.currentPlan)) && !("premium".equalsIgnoreCase(this.fragment.currentPlan))) {
                    this.fragment.showUpgradeDialog("standard");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "Report builder");
                bundle.putString("content_type", "Tool select");
                this.fragment.analytics.logEvent("select_content", bundle);
                Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                intent.putExtra("tool", 6);
                this.fragment.startActivity(intent);
                break;
            }

            case 5: {
                if (this.fragment.contextRef == null || this.fragment.contextRef.get() == null)
                    return;
                if (!("standard".equalsIgnoreCase(this.fragment.currentPlan)) && !("premium".equalsIgnoreCase(this.fragment.currentPlan))) {
                    this.fragment.showUpgradeDialog("standard");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "Audience Research");
                bundle.putString("content_type", "Tool select");
                this.fragment.analytics.logEvent("select_content", bundle);
                Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                intent.putExtra("tool", 13);
                this.fragment.startActivity(intent);
                break;
            }

            case 6: {

                if(this.fragment.contextRef != null && this.fragment.contextRef.get() != null) {
                    // Image generation is the only entry here that requires premium, and its
                    // upgrade prompt offers premium instead of standard.
                    if("premium".equalsIgnoreCase(this.fragment.currentPlan)){
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "Image generation");
                        bundle.putString("content_type", "Tool select");
                        this.fragment.analytics.logEvent("select_content", bundle);
                        Intent intent = new Intent((Context) this.fragment.contextRef.get(), ModelSelectActivity.class);
                        intent.putExtra("userPlan", this.fragment.currentPlan);
                        // ModelSelectActivity is launched through imageToolLauncher, so its result
                        // returns to the fragment. The plan and an imageOnly flag of true are
                        // passed as extras.
                        intent.putExtra("imageOnly", true);
                        this.fragment.imageToolLauncher.launch(intent);
                    }
                    else{
                        this.fragment.showUpgradeDialog("premium");
                    }
                }
                break;
            }

            case 7: {
                if (this.fragment.contextRef == null || this.fragment.contextRef.get() == null)
                    return;
                if ((this.fragment.currentPlan == null) || (!this.fragment.currentPlan.equalsIgnoreCase("premium") && !this.fragment.currentPlan.equalsIgnoreCase("standard"))) {
                    this.fragment.showUpgradeDialog("standard");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "Image analysis");
                bundle.putString("content_type", "Tool select");
                this.fragment.analytics.logEvent("select_content", bundle);
                Intent intent = new Intent((Context) this.fragment.contextRef.get(), AttachFileActivity.class);
                intent.putExtra("tool", 9);
                intent.putExtra("userPlan", this.fragment.currentPlan);
                // Image analysis opens AttachFileActivity with tool 9 and returns through
                // audioToolLauncher, not through textToolLauncher as the attachment entry does.
                this.fragment.audioToolLauncher.launch(intent);
                break;
            }

            case 8: {
                if (this.fragment.contextRef == null || this.fragment.contextRef.get() == null)
                    return;
                if ((this.fragment.currentPlan == null) || (!this.fragment.currentPlan.equalsIgnoreCase("premium") && !this.fragment.currentPlan.equalsIgnoreCase("standard"))) {
                    this.fragment.showUpgradeDialog("standard");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "Tiktok script");
                bundle.putString("content_type", "Tool select");
                this.fragment.analytics.logEvent("select_content", bundle);
                Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                // Selector 8 opens tool 0 and selector 9 opens tool 1, so selector order does not
                // follow tool ids.
                intent.putExtra("tool", 0);
                this.fragment.startActivity(intent);
                break;
            }

            case 9: {
                if (this.fragment.contextRef == null || this.fragment.contextRef.get() == null)
                    return;
                if (!("standard".equalsIgnoreCase(this.fragment.currentPlan)) && !("premium".equalsIgnoreCase(this.fragment.currentPlan))) {
                    this.fragment.showUpgradeDialog("standard");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "YouTube script");
                bundle.putString("content_type", "Tool select");
                this.fragment.analytics.logEvent("select_content", bundle);
                Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                intent.putExtra("tool", 1);
                this.fragment.startActivity(intent);
                break;
            }

            // Every selector outside 0–9 opens tool 2, under the same standard-or-premium rule as
            // selector 0.
            default: {

                if(this.fragment.contextRef != null && this.fragment.contextRef.get() != null) {
                    if (this.fragment.currentPlan != null && (this.fragment.currentPlan.equalsIgnoreCase("standard") || this.fragment.currentPlan.equalsIgnoreCase("premium"))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "Hashtag script");
                        bundle.putString("content_type", "Tool select");
                        this.fragment.analytics.logEvent("select_content", bundle);
                        Intent intent = new Intent((Context) this.fragment.contextRef.get(), ToolInputActivity.class);
                        intent.putExtra("tool", 2);
                        this.fragment.startActivity(intent);
                    }
                    else {
                        this.fragment.showUpgradeDialog("standard");
                    }
                }

                break;
            }

        }
    }
}
