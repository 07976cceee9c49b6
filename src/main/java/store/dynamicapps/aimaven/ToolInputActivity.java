package store.dynamicapps.aimaven;

import app.listeners.ToolInputClickListener;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prompt form of the writing tools opened from the AI tools list. The "tool" extra names the tool
 * (0 TikTok script, 1 YouTube script, 2 hashtags, 3 blog post, 4 language conversation, 5 research
 * assistant, 6 success blueprint, 13 audience research); Generate opens the chat with the tool's
 * prompt.
 */
public class ToolInputActivity extends AppCompatActivity {
    /**
     * Stays -1 when the intent has no "tool" extra; getToolName then gives "AI tool".
     */
    public int toolType = -1;
    public FirebaseAnalytics analytics;
    public TextInputEditText toolInputText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_input);
        analytics = FirebaseAnalytics.getInstance(this);
        if (getIntent() != null) {
            toolType = getIntent().getIntExtra("tool", -1);
        }

        MaterialToolbar toolbar = findViewById(R.id.toolInputToolbar);
        toolbar.setTitle(getToolName());
        // Kind 0 is the toolbar's back arrow, kind 1 the Generate button.
        toolbar.setNavigationOnClickListener(new ToolInputClickListener(this, 0));
        toolInputText = findViewById(R.id.toolInputText);
        LinearLayoutCompat generateButton = findViewById(R.id.toolInputGenerateButton);
        generateButton.setOnClickListener(new ToolInputClickListener(this, 1));
    }

    public final String getToolName() {
        // Numbers 7 to 12 and any other value fall through to "AI tool", and that name also goes
        // into the request.
        switch (toolType) {
            case 0:
                return "TikTok video script";
            case 1:
                return "YouTube video script";
            case 2:
                return "Hashtag marketing";
            case 3:
                return "Blog posts";
            case 4:
                return "Language conversation";
            case 5:
                return "Research assistant";
            case 6:
                return "Success blueprint";
            case 13:
                return "Audience research";
            default:
                return "AI tool";
        }
    }

    /**
     * The bundle ChatActivity reads for a tool: "chatInput" is the message shown in the chat and
     * "toolJSONString" the tool request sent with it. An empty topic gives null and marks the field.
     */
    public final Bundle buildToolBundle() {
        // Trimmed, so a topic of only spaces counts as empty. For tool 3, "  cats " gives
        // chatInput "Blog posts: cats" and a request with topic "cats".
        String topic = toolInputText.getText() != null ? toolInputText.getText().toString().trim() : "";
        if (topic.isEmpty()) {
            toolInputText.setError("Please enter a topic.");
            return null;
        }
        JSONObject toolJson = new JSONObject();
        try {
            toolJson.put("tool", toolType);
            toolJson.put("name", getToolName());
            toolJson.put("topic", topic);
        } catch (JSONException e) {
            // Gives null as an empty topic does, but without marking the field.
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("chatInput", getToolName() + ": " + topic);
        // Tool number, name and topic are sent together, so the request names the tool even when
        // the number is unknown.
        bundle.putString("toolJSONString", toolJson.toString());
        return bundle;
    }
}
