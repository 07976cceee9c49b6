/*
 * Carries the results of activities opened from an AIToolsFragment back into the chat, and mirrors
 * observed plan state onto that fragment. As an ActivityResultCallback, the type fixed at
 * construction picks the "type" extra written into the returned Intent, which is then passed to
 * handleIncomingIntent of the fragment's parent. As an Observer, onChanged copies a PlanState's
 * plan onto the fragment and redraws its current tab. The parent is cast to ChatFragment, so it
 * must be one.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import store.dynamicapps.aimaven.AIToolsFragment;
import store.dynamicapps.aimaven.ChatFragment;

public final class AIToolsResultCallback implements Observer, ActivityResultCallback {
    /**
     * Result route: 1 for image generation, 2 for image analysis, any other value for
     * sound-to-text. onChanged does not read it.
     */
    public final int type;
    public final AIToolsFragment fragment;

    public AIToolsResultCallback(AIToolsFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        int type = this.type;
        AIToolsFragment fragment = this.fragment;
        switch (type) {
            case 1: {
                ActivityResult activityResult = (ActivityResult) result;
                // Cancelled or failed results are dropped without
                // touching the chat.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    // Only an OK result whose Intent carries imageOnly=true is forwarded; an OK
                    // result without the flag is dropped as well.
                    if (intent.getBooleanExtra("imageOnly", false)) {
                        intent.putExtra("type", "image-generation");
                        ((ChatFragment) fragment.getParentFragment()).handleIncomingIntent(intent);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    intent.putExtra("type", "image-analysis");
                    ((ChatFragment) fragment.getParentFragment()).handleIncomingIntent(intent);
                    return;
                }
                return;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    // Every type other than 1 and 2, including 0, lands here.
                    intent.putExtra("type", "sound-to-text");
                    ((ChatFragment) fragment.getParentFragment()).handleIncomingIntent(intent);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onChanged(Object state) {
        PlanState planState = (PlanState) state;
        this.fragment.currentPlan = planState.plan;
        // The rows are rebuilt so their locks follow the plan that has just arrived.
        this.fragment.selectTab(this.fragment.currentTab);
    }
}
