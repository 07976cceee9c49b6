package text;

import android.widget.TextView;

/** util.ConfigOptions.appendText under the name ChatResultListener calls. */
public final class TextSetter {

    private TextSetter() {
    }

    public static void setAppended(StringBuilder builder, String text, TextView textView) {
        util.ConfigOptions.appendText(builder, text, textView);
    }
}
