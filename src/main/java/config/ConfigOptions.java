package config;

import android.widget.TextView;

import java.util.List;

/** util.ConfigOptions's label and list helpers under the names the chat listeners call. */
public final class ConfigOptions {

    private ConfigOptions() {
    }

    public static void appendLabel(StringBuilder builder, String text, TextView textView) {
        util.ConfigOptions.appendText(builder, text, textView);
    }

    public static void appendAndSetText(StringBuilder builder, String text, TextView textView) {
        util.ConfigOptions.appendText(builder, text, textView);
    }

    public static Object getItem(List list, int n) {
        return util.ConfigOptions.getFromEnd(list, n);
    }
}
