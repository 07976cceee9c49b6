/*
 * Holds lock object a, which guards flag b that l_2.onDraw reads, and list c.
 */
package androidx.activity;

import java.util.ArrayList;

public final class t_2 {
    public final Object a;
    public final ArrayList c;
    public boolean b;

    public t_2(l_2 executor, o_2 factory) {
        runtime.Checks.checkParameter(executor, "executor");
        this.a = new Object();
        this.c = new ArrayList();
    }
}
