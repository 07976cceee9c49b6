package a2;

import android.widget.TextView;

import java.util.List;

/** util.Helpers under the short names some listeners call. */
public final class c_2 {

    private c_2() {
    }

    public static Object g(List list, int n) {
        return util.Helpers.getFromEnd(list, n);
    }

    public static void s(StringBuilder builder, String text, TextView textView) {
        util.Helpers.appendText(builder, text, textView);
    }

    public static String m(String first, String second, String third) {
        return util.Helpers.concat(first, second, third);
    }
}
