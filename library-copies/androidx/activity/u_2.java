/*
 * Two shared producers: b (a = 0) looks up three private InputMethodManager fields, and c (a = 1)
 * returns a random int.
 */
package androidx.activity;

import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public final class u_2 extends runtime.FunctionBase implements functions.Producer {
    public static final u_2 b;
    public static final u_2 c;
    public final int a;

    static {
        b = new u_2(0);
        c = new u_2(1);
    }

    public u_2(int i) {
        super(0);
        this.a = i;
    }

    @Override
    public final Object invoke() {
        int nextInt;
        switch (this.a) {
            case 0:
                // Looks up the hidden InputMethodManager fields by reflection
                v_2 servedViewFields;
                try {
                    Field declaredField = InputMethodManager.class.getDeclaredField("mServedView");
                    declaredField.setAccessible(true);
                    Field declaredField2 = InputMethodManager.class.getDeclaredField("mNextServedView");
                    declaredField2.setAccessible(true);
                    Field declaredField3 = InputMethodManager.class.getDeclaredField("mH");
                    declaredField3.setAccessible(true);
                    // The fields are passed as mH, mServedView, mNextServedView, which is not the
                    // order they were looked up in.
                    servedViewFields = new v_2(declaredField3, declaredField, declaredField2);
                } catch (NoSuchFieldException e) {
                    // If any of the three fields is missing, the shared fallback v_2.q is returned
                    // in place of an exception.
                    servedViewFields = v_2.q;
                }
                return servedViewFields;
            default:
                random.RandomSource.DEFAULT.getClass();
                // nextInt(2147418112) yields 0 to 2147418111, and adding 65536 shifts that to
                // 65536 through 2147483647 (Integer.MAX_VALUE), so the result never falls below
                // 65536 and never overflows.
                nextInt = random.RandomSource.PROVIDER.current().nextInt(2147418112);
                return Integer.valueOf(nextInt + 65536);
        }
    }
}
