/*
 * Holds three reflected fields; q is the all-null fallback that u_2 returns.
 */
package androidx.activity;

import java.lang.reflect.Field;

public final class v_2 extends com.bumptech.glide.d_2 {
    public static final v_2 q;

    static {
        q = new v_2(null, null, null);
    }

    public v_2(Field field, Field field2, Field field3) {
    }
}
