package util;

import android.widget.TextView;

import app.chat.socket.ErrorCallback;

import java.util.List;

/**
 * Small helpers shared by many callers: list access from the end, label text, string joining and
 * error reporting.
 */
public final class Helpers {

    private Helpers() {
    }

    // The n-th element counted from the end: n = 1 is the last one. A list shorter than n throws.
    public static Object getFromEnd(List list, int n) {
        // n = 0 also throws, since index size is past the end. A list of 5 with n = 2 gives index
        // 3.
        return list.get(list.size() - n);
    }

    // Appends text to the label start in builder and shows the result in textView, for example
    // "Size: " and "12 KB" give "Size: 12 KB".
    public static void appendText(StringBuilder builder, String text, TextView textView) {
        // The builder is changed in place, so further calls keep adding to the same label.
        builder.append(text);
        textView.setText(builder.toString());
    }

    public static String concat(String first, String second, String third) {
        // A null part appears as "null".
        return first + second + third;
    }

    // Reports the exception's message after the prefix, for example "request onopen - " + message.
    public static void reportError(Exception e, StringBuilder prefix, ErrorCallback errorCallback) {
        // Appends to prefix itself, so reusing one builder repeats earlier messages; a null
        // message adds "null".
        errorCallback.onError(prefix.append(e.getMessage()).toString());
    }
}
