/*
 * Handles the tool input screen buttons. Action 0 closes the screen. Any other action builds the
 * tool's parameter bundle from the form. If the bundle is null, nothing else happens. Otherwise
 * the click is logged as a select_content analytics event named after the tool, ChatActivity is
 * opened with the tool type and bundle, and this screen is finished.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import store.dynamicapps.aimaven.ChatActivity;
import store.dynamicapps.aimaven.ToolInputActivity;

public final class ToolInputClickListener implements View.OnClickListener {
    public final int action;
    public final ToolInputActivity activity;

    public ToolInputClickListener(ToolInputActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            default:
                activity.buildToolBundle();
                Bundle finalBundle = activity.buildToolBundle();
                // A null bundle means no event is logged and the screen stays open.
                if (finalBundle != null) {
                    String itemId;
                    // Every listed case logs the same event and content_type and differs only in
                    // item_id; tool types with no case, such as 7 through 12, log nothing but
                    // still open the chat.
                    switch (activity.toolType) {
                        case 1:
                            // For example, toolType 1 logs select_content with item_id "YouTube
                            // script" and content_type "Tool output generate".
                            Bundle bundleYoutube = new Bundle();
                            itemId = "YouTube script";
                            bundleYoutube.putString("item_id", itemId);
                            bundleYoutube.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleYoutube);
                            break;
                        case 2:
                            Bundle bundleHashtag = new Bundle();
                            itemId = "Hashtag script";
                            bundleHashtag.putString("item_id", itemId);
                            bundleHashtag.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleHashtag);
                            break;
                        case 3:
                           Bundle bundleBlog = new Bundle();
                            itemId = "Blog post";
                            bundleBlog.putString("item_id", itemId);
                            bundleBlog.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleBlog);
                            break;
                        case 4:
                            Bundle bundleLanguage = new Bundle();
                            itemId = "Language conversation";
                            bundleLanguage.putString("item_id", itemId);
                            bundleLanguage.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleLanguage);
                            break;
                        case 5:
                            Bundle bundleResearchAssistant = new Bundle();
                            itemId = "Research assistant";
                            bundleResearchAssistant.putString("item_id", itemId);
                            bundleResearchAssistant.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleResearchAssistant);
                            break;
                        case 6:
                            Bundle bundleReportBuilder = new Bundle();
                            itemId = "Report builder";
                            bundleReportBuilder.putString("item_id", itemId);
                            bundleReportBuilder.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleReportBuilder);
                            break;
                        // Type 13 is the only listed case outside the run 1 to 6.
                        case 13:
                            Bundle bundleTrendFinder = new Bundle();
                            itemId = "Audience research";
                            bundleTrendFinder.putString("item_id", itemId);
                            bundleTrendFinder.putString("content_type", "Tool output generate");
                            activity.analytics.logEvent("select_content", bundleTrendFinder);
                            break;

                    }

                    // The chat screen reads the tool type from "tool" and the parameters from
                    // "toolBundle"; finishing afterwards removes this input screen from the back
                    // stack.
                    Intent chatIntent = new Intent(activity.getApplicationContext(), ChatActivity.class);
                    chatIntent.putExtra("tool", activity.toolType);
                    chatIntent.putExtra("toolBundle", finalBundle);
                    activity.startActivity(chatIntent);
                    activity.finish();
                }
        }
    }
}
